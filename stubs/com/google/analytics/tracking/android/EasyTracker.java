// Stand-in for Google Analytics SDK v2's EasyTracker (com.google.analytics.tracking.android):
// records the class names of the activities started and stopped instead of reporting them.
// getStartedActivities, getStoppedActivities and clear are the stand-in's own surface for tests.
package com.google.analytics.tracking.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class EasyTracker {

	private static EasyTracker instance;

	private final List<String> started = new ArrayList<String>();
	private final List<String> stopped = new ArrayList<String>();

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public synchronized void activityStart(Activity activity) {
		started.add(activity.getClass().getName());
	}

	public synchronized void activityStop(Activity activity) {
		stopped.add(activity.getClass().getName());
	}

	/** Class names of the activities started, oldest first (a copy). */
	public synchronized List<String> getStartedActivities() {
		return new ArrayList<String>(started);
	}

	/** Class names of the activities stopped, oldest first (a copy). */
	public synchronized List<String> getStoppedActivities() {
		return new ArrayList<String>(stopped);
	}

	public synchronized void clear() {
		started.clear();
		stopped.clear();
	}
}
