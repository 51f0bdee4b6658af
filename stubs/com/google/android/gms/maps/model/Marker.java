// Stand-in for Google Play services maps' Marker (com.google.android.gms.maps.model): a pin kept
// by the GoogleMap stand-in, with an id unique within its map ("m0", "m1", ...). getIcon is the
// stand-in's own getter for tests.
package com.google.android.gms.maps.model;

public final class Marker {

	private final String id;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private BitmapDescriptor icon;

	/** Made by GoogleMap.addMarker. */
	public Marker(String id, MarkerOptions options) {
		if (options.getPosition() == null) {
			throw new IllegalArgumentException("no position given for a marker");
		}
		this.id = id;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
		this.icon = options.getIcon();
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	/** The icon last given; null means the map's default pin. */
	public BitmapDescriptor getIcon() {
		return icon;
	}

	@Override
	public String toString() {
		return "Marker{" + id + " " + position + " " + title + "}";
	}
}
