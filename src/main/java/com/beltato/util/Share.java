/*
 * Picks a Twitter client for sharing text. It queries the default activities that match a
 * plain-text intent, then tries each known client prefix in preference order against every match.
 * It returns the intent pinned to the first matching package, or null if none matches.
 */
package com.beltato.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class Share {
	public static Intent findTwitterClient(final PackageManager packageManager) {
		// Known Twitter client packages, in order of preference
		final String[] twitterApps = {
				"com.twitter.android",
				"com.twidroid",
				"com.handmark.tweetcaster",
				"com.thedeck.android"
		};
		Intent tweetIntent = new Intent();
		tweetIntent.setType("text/plain");

		final List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

		for (int i = 0; i < twitterApps.length; i++) {
			for (ResolveInfo resolveInfo : list) {
				String p = resolveInfo.activityInfo.packageName;
				if (p != null && p.startsWith(twitterApps[i])) {
					tweetIntent.setPackage(p);
					return tweetIntent;
				}
			}
		}

		return null;
	}
}
