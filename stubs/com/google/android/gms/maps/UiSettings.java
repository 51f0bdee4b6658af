// Stand-in for Google Play services maps' UiSettings (com.google.android.gms.maps): keeps the
// setting MapActivity changes; isZoomControlsEnabled is the stand-in's own getter for tests.
package com.google.android.gms.maps;

public class UiSettings {

	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}
}
