// Stand-in for Google Analytics' HitBuilders: the hit map is what was set plus the hit type.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Each build copies the fields set so far and then adds the hit type, which overwrites any "&t"
 * put in earlier.
 */
public class HitBuilders
{
	public static class AppViewBuilder
	{
		private final Map<String, String> hit = new HashMap<String, String>();

		public AppViewBuilder set(String name, String value)
		{
			hit.put(name, value);
			return this;
		}

		public Map<String, String> build()
		{
			Map<String, String> built = new HashMap<String, String>(hit);
			built.put("&t", "appview");
			return built;
		}
	}

	public static class EventBuilder
	{
		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder setAction(String action)
		{
			hit.put("&ea", action);
			return this;
		}

		public EventBuilder setAll(Map<String, String> params)
		{
			hit.putAll(params);
			return this;
		}

		public Map<String, String> build()
		{
			Map<String, String> built = new HashMap<String, String>(hit);
			built.put("&t", "event");
			return built;
		}
	}
}
