// Stand-in for Google Play services maps' BitmapDescriptor (com.google.android.gms.maps.model):
// the image of a marker, either a drawable resource id or a bitmap. getResourceId and getBitmap
// are the stand-in's own getters for tests.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	/** The drawable resource id, or 0 for a bitmap descriptor. */
	public int getResourceId() {
		return resourceId;
	}

	/** The bitmap, or null for a resource descriptor. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
