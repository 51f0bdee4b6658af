// Stand-in for Google Play services maps' PolylineOptions (com.google.android.gms.maps.model):
// the chained setters and getPoints that MapActivity calls; getWidth and getColor are read by
// the Polyline stand-in.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

	private final List<LatLng> points = new ArrayList<LatLng>();
	private float width = 10.0f;
	private int color = 0xff000000;

	public PolylineOptions() {
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	/** The points added so far (the live list, as the app reads it). */
	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}
}
