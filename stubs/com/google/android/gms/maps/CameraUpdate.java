// Stand-in for Google Play services maps' CameraUpdate (com.google.android.gms.maps): a move of
// the camera to a target, with a new zoom or keeping the current one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	/** The zoom of a camera no update has moved yet. */
	private static final float START_ZOOM = 2.0f;

	private final LatLng target;
	/** null keeps the zoom the camera has. */
	private final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition current) {
		float newZoom;
		if (zoom != null) {
			newZoom = zoom;
		} else if (current != null) {
			newZoom = current.zoom;
		} else {
			newZoom = START_ZOOM;
		}
		return new CameraPosition(target, newZoom);
	}
}
