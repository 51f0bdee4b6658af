// Stand-in for Google Play services maps' Polyline (com.google.android.gms.maps.model): a line
// kept by the GoogleMap stand-in, read by tests through GoogleMap.getPolylines.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<LatLng> points;
	private final float width;
	private final int color;

	/** Made by GoogleMap.addPolyline; copies the points the options hold then. */
	public Polyline(PolylineOptions options) {
		this.points = new ArrayList<LatLng>(options.getPoints());
		this.width = options.getWidth();
		this.color = options.getColor();
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}
}
