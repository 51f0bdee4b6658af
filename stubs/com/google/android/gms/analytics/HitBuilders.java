// Stand-in for Google Play services analytics' HitBuilders (com.google.android.gms.analytics):
// AppViewBuilder builds a screen-view hit as a map of parameters: "&t" = "screenview",
// "&cd<index>" = custom dimension, "&cm<index>" = custom metric.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {

		private final Map<String, String> params = new HashMap<String, String>();

		public AppViewBuilder() {
			params.put("&t", "screenview");
		}

		public AppViewBuilder setCustomDimension(int index, String dimension) {
			params.put("&cd" + index, dimension);
			return this;
		}

		public AppViewBuilder setCustomMetric(int index, float metric) {
			params.put("&cm" + index, Float.toString(metric));
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}
}
