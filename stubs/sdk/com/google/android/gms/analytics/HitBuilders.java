// Stand-in for Google Play services analytics (HitBuilders): builders that turn a hit's fields
// into the Map<String, String> that Tracker.send keeps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	static class HitBuilder {
		/**
		 * Keys here are plain names such as "category" and "dimension1", unlike Google Analytics'
		 * builders, which use Measurement Protocol keys such as "&ec" and "&cd1".
		 */
		final Map<String, String> map = new HashMap<String, String>();

		HitBuilder(String type) {
			map.put("type", type);
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(map);
		}
	}

	public static class AppViewBuilder extends HitBuilder {
		public AppViewBuilder() {
			super("screenview");
		}
	}

	public static class EventBuilder extends HitBuilder {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String category) {
			map.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			map.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			map.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			map.put("value", String.valueOf(value));
			return this;
		}

		public EventBuilder setCustomDimension(int index, String dimension) {
			map.put("dimension" + index, dimension);
			return this;
		}
	}

	public static class ExceptionBuilder extends HitBuilder {
		public ExceptionBuilder() {
			super("exception");
		}

		public ExceptionBuilder setDescription(String description) {
			map.put("description", description);
			return this;
		}

		public ExceptionBuilder setFatal(boolean fatal) {
			map.put("fatal", String.valueOf(fatal));
			return this;
		}
	}
}
