/*
 * Collects metrics for upload, grouped by EventKey, which is a level plus an optional timestamp.
 * Plain metrics are appended to a list per key. AggregatedMetric instances are kept per key in a
 * map by metric code and merged through addEntry when a code repeats. toJSON turns both maps into
 * one object keyed by level, getEventCount sizes the batch against the send threshold, and
 * hasMetric lets callers avoid adding a code twice.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.utils.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventBatch implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String logTag = EventBatch.class.getSimpleName();
	/**
	 * Counts timestamped addKey calls; getEventCount includes this count, so a timestamped key
	 * alone makes the count non-zero.
	 */
	private int syncCount;
	/**
	 * Maps each EventKey to an ArrayList of Metric.
	 */
	private HashMap simpleMetrics;
	/**
	 * Maps each EventKey to a HashMap from metric code to AggregatedMetric.
	 */
	private HashMap aggregatedMetrics;

	public EventBatch() {
		syncCount = 0;
		simpleMetrics = new HashMap();
		aggregatedMetrics = new HashMap();
	}

	public EventBatch(int level) {
		this();
		// Registers an untimed key for the level so that addMetric finds it instead of falling
		// back to level 1.
		addKey(level, false);
	}

	public final JSONObject toJSON() {
		JSONObject result = new JSONObject();
		try {
			Iterator entryIterator = simpleMetrics.entrySet().iterator();
			do {
				if (!entryIterator.hasNext())
					break;
				java.util.Map.Entry entry = (java.util.Map.Entry) entryIterator.next();
				EventKey key = (EventKey) entry.getKey();
				// Only the level becomes the JSON key, so keys with the same level but different
				// timestamps share one level object.
				String keyString = String.valueOf(key.getLevel());
				JSONObject levelObject;

				if (!result.has(keyString))
					result.put(keyString, new JSONObject());
				levelObject = result.getJSONObject(keyString);

				if (!levelObject.has("events"))
					levelObject.put("events", new JSONObject());

				// A timestamped key writes its time onto the level object; when several such keys
				// share a level, whichever is iterated last wins.
				if (key.getTimestamp() != 0)
					levelObject.put("timestamp", key.getTimestamp());

				JSONObject eventsObject = levelObject.getJSONObject("events");

				JSONArray jsonArray;
				Metric metric;
				// Each metric's JSON is appended, in the loop update, to the array for its code
				// fetched in the body; for example, two "gs" metrics at level 2 give
				// {"2":{"events":{"gs":[{...},{...}]}}}.
				for (Iterator metricIterator = ((ArrayList) entry.getValue()).iterator(); metricIterator.hasNext(); jsonArray.put(metric.toJSON())) {
					metric = (Metric) metricIterator.next();
					if (!eventsObject.has(metric.getMetricCode()))
						eventsObject.put(metric.getMetricCode(), new JSONArray());
					jsonArray = eventsObject.getJSONArray(metric.getMetricCode());
				}
			} while (true);

			entryIterator = aggregatedMetrics.entrySet().iterator();
			do {
				if (!entryIterator.hasNext())
					break;
				java.util.Map.Entry entry = (java.util.Map.Entry) entryIterator.next();
				EventKey key = (EventKey) entry.getKey();
				String keyString = String.valueOf(key.getLevel());

				JSONObject levelObject;

				if (!result.has(keyString))
					result.put(keyString, new JSONObject());
				levelObject = result.getJSONObject(keyString);

				if (!levelObject.has("events"))
					levelObject.put("events", new JSONObject());

				if (key.getTimestamp() != 0)
					levelObject.put("timestamp", key.getTimestamp());

				JSONObject eventsObject = levelObject.getJSONObject("events");
				AggregatedMetric metric;

				for (Iterator metricIterator = ((HashMap) entry.getValue()).entrySet().iterator(); metricIterator.hasNext();) {
					metric = (AggregatedMetric) ((java.util.Map.Entry) metricIterator.next()).getValue();
					// Only the "entries" value of the aggregated metric's JSON is stored, and a
					// code already present at this level is not overwritten.
					if (!eventsObject.has(metric.getMetricCode()))
						eventsObject.put(metric.getMetricCode(), (metric.toJSON()).get("entries"));
				}

			} while (true);

		} catch (Exception e) {
			// Any failure is logged and the partly built object is returned.
			Logger.log(logTag, "", e);
		}
		return result;
	}

	/**
	 * Creates empty containers only when the key has none, so repeating an untimed call for a
	 * level changes nothing, while a timestamped key is new whenever the clock value differs.
	 */
	public final void addKey(int level, boolean withTimeStamp) {
		EventKey key = new EventKey(level, withTimeStamp);
		if (simpleMetrics.get(key) == null)
			simpleMetrics.put(key, new ArrayList());
		if (aggregatedMetrics.get(key) == null)
			aggregatedMetrics.put(key, new HashMap());
		// syncCount grows on every timestamped call, even when the key already existed.
		if (withTimeStamp)
			syncCount++;
	}

	/**
	 * Uses the first simpleMetrics key with the requested level, in HashMap order, and otherwise
	 * an untimed level 1 key, creating its containers as needed. It returns the list add result
	 * for a plain metric, true for a new aggregated code, or addEntry's result when merging.
	 */
	public final synchronized boolean addMetric(int level, Metric metric) {
		EventKey key = null;
		Iterator keyIterator = simpleMetrics.keySet().iterator();
		do {
			if (!keyIterator.hasNext())
				break;
			EventKey current = (EventKey) keyIterator.next();
			if (current.getLevel() != level)
				continue;
			key = current;
			break;
		} while (true);

		if (key == null)
			key = new EventKey(1, false);

		boolean result = false;

		if (!(metric instanceof AggregatedMetric)) {
			java.util.ArrayList list;
			if (simpleMetrics.get(key) == null)
				simpleMetrics.put(key, new ArrayList());
			list = (ArrayList) simpleMetrics.get(key);
			result = list.add(metric);
		} else {
			HashMap map;
			if (aggregatedMetrics.get(key) == null) {
				map = new HashMap();
				aggregatedMetrics.put(key, map);
			}
			map = (HashMap) aggregatedMetrics.get(key);
			String metricCode = metric.getMetricCode();
			AggregatedMetric newAggregatedMetric = (AggregatedMetric) metric;
			// When the code already exists, the new metric is merged into the stored one and is
			// not kept itself.
			if (map.containsKey(metricCode)) {

				AggregatedMetric oldAggregatedMetric = (AggregatedMetric) map.get(metricCode);
				result = oldAggregatedMetric.addEntry(newAggregatedMetric);
			} else {
				map.put(metricCode, newAggregatedMetric);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Matches codes case-insensitively, searching the plain metric lists first and then every
	 * aggregated map's codes, and returns at the first hit.
	 */
	public final boolean hasMetric(String metricCode) {
		Iterator listIterator = simpleMetrics.values().iterator();

		ArrayList list;
		Iterator itemIterator;
		Metric metric;
		do {
			if (!listIterator.hasNext())
				break;
			list = (ArrayList) listIterator.next();

			itemIterator = list.iterator();
			do {
				if (!itemIterator.hasNext())
					break;
				metric = (Metric) itemIterator.next();

				if (!metric.getMetricCode().equalsIgnoreCase(metricCode))
					continue;
				return true;
			} while (true);
		} while (true);

		List keys;
		HashMap map;
		Iterator mapIterator = aggregatedMetrics.values().iterator();
		do {
			if (!mapIterator.hasNext())
				break;
			map = (HashMap) mapIterator.next();
			keys = new ArrayList(map.keySet());

			itemIterator = keys.iterator();
			do {
				if (!itemIterator.hasNext())
					break;
				String code = (String) itemIterator.next();
				if (!code.equalsIgnoreCase(metricCode))
					continue;
				return true;
			} while (true);
		} while (true);

		return false;
	}

	/**
	 * The count is syncCount plus every plain metric plus each aggregated metric's size; for
	 * example, one timestamped key, three plain metrics and an aggregated metric of size 4 give 1
	 * + 3 + 4 = 8.
	 */
	public final int getEventCount() {
		int size = syncCount;

		ArrayList list;
		for (Iterator listIterator = simpleMetrics.entrySet().iterator(); listIterator.hasNext(); size += list.size())
			list = (ArrayList) ((java.util.Map.Entry) listIterator.next()).getValue();

		for (Iterator mapIterator = aggregatedMetrics.entrySet().iterator(); mapIterator.hasNext();) {
			java.util.Map.Entry entry = (java.util.Map.Entry) mapIterator.next();
			HashMap map = (HashMap) entry.getValue();
			AggregatedMetric metric;
			for (Iterator metricIterator = map.values().iterator(); metricIterator.hasNext(); size += metric.size())
				metric = (AggregatedMetric) metricIterator.next();

		}

		return size;
	}

	@Override
	public final String toString() {
		return "\n Simple: " + simpleMetrics + "\n Aggregated: " + aggregatedMetrics;
	}
}
