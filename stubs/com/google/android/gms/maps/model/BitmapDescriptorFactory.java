// Stand-in for Google Play services maps' BitmapDescriptorFactory
// (com.google.android.gms.maps.model): the two factory methods MapActivity calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	/**
	 * Keeps a copy of the bitmap as it is now: the caller may redraw the same bitmap for the next
	 * marker.
	 */
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		if (image == null) {
			throw new IllegalArgumentException("no bitmap given");
		}
		Bitmap.Config config = image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888;
		return new BitmapDescriptor(0, image.copy(config, false));
	}
}
