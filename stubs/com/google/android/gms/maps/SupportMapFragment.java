// Stand-in for Google Play services maps' SupportMapFragment (com.google.android.gms.maps), which
// renders a map and cannot be had here. It is a plain support-library Fragment with the members
// MapActivity calls: a blank view, and getMap() handing out one GoogleMap that only keeps state.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	public GoogleMap getMap() {
		// Never null in this stub; the real getMap returns null while the fragment's map view is
		// not ready.
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}
}
