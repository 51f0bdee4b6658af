// Stand-in for Google Play services analytics' Tracker (com.google.android.gms.analytics): instead
// of sending hits it records them. Each recorded hit is the built map plus "&tid" (tracking id)
// and "&cd" (the screen name set, when the hit has none). getSentHits and clearSentHits are the
// stand-in's own surface for tests.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {

	private static final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		if (!hit.containsKey("&tid")) {
			hit.put("&tid", trackingId);
		}
		if (screenName != null && !hit.containsKey("&cd")) {
			hit.put("&cd", screenName);
		}
		synchronized (sentHits) {
			sentHits.add(hit);
		}
	}

	/** Every hit sent by any tracker, oldest first (a copy). */
	public static List<Map<String, String>> getSentHits() {
		synchronized (sentHits) {
			return new ArrayList<Map<String, String>>(sentHits);
		}
	}

	public static void clearSentHits() {
		synchronized (sentHits) {
			sentHits.clear();
		}
	}
}
