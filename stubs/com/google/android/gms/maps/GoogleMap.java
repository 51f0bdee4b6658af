// Stand-in for Google Play services maps' GoogleMap (com.google.android.gms.maps). Nothing is
// drawn: the map keeps its markers, polylines, camera, my-location flag, UI settings and marker
// click listener. Besides the members MapActivity calls, it has its own surface for tests:
// clickMarker (delivers a marker click), getMarkers, getPolylines, getCameraPosition,
// isMyLocationEnabled, getOnMarkerClickListener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition;
	private boolean myLocationEnabled;
	private OnMarkerClickListener onMarkerClickListener;
	private int nextMarkerId;

	GoogleMap() {
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.applyTo(cameraPosition);
	}

	/** No animation here: the camera ends where the update puts it at once. */
	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.applyTo(cameraPosition);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextMarkerId++, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	// ---- the stand-in's own surface, for tests ----

	/**
	 * Delivers a click on a marker of this map to the marker click listener, as a tap on the pin
	 * would. Returns what the listener returns (false when none is set).
	 */
	public boolean clickMarker(Marker marker) {
		if (!markers.contains(marker)) {
			throw new IllegalArgumentException("not a marker of this map: " + marker);
		}
		// When no listener is set, or it returns false, nothing else happens here; the real map
		// would then center the camera on the marker and open its info window.
		return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
	}

	/** The markers in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** The polylines in the order they were added. */
	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	/** Where the last camera update left the camera; null before any update. */
	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}
}
