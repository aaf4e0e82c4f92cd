/*
 * toJSON writes the entries as {"entries": {key: [entry, ...]}}, turning each entry into JSON
 * through the subclass's entryToJSON. addEntry(AggregatedMetric) lets two metrics of one kind
 * become one record. size counts entries across all keys.
 */
package com.eltenix.core.data.metrics.aggregated;

import com.eltenix.core.data.metrics.Metric;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A metric that gathers many entries, grouped by key, under one code in the batch.
public abstract class AggregatedMetric extends Metric {
    private static final long serialVersionUID = 1L;
    /**
     * Maps each key to its entries in the order they were added; a key has a list only once it
     * holds an entry.
     */
    private HashMap<String, ArrayList<Serializable>> entries;

    public AggregatedMetric(String name, String metricCode) {
        super(name, metricCode);
        entries = new HashMap<String, ArrayList<Serializable>>();
    }

    /**
     * Creates the list the first time a key is seen. Duplicate entries are kept, not merged.
     */
    protected void addEntry(String key, Serializable entry) {
        ArrayList<Serializable> list = entries.get(key);
        if (list == null) {
            list = new ArrayList<Serializable>();
            entries.put(key, list);
        }
        list.add(entry);
    }

    // Merges the entries of another metric with the same code; false when the codes differ.
    public boolean addEntry(AggregatedMetric another) {
        if (!getMetricCode().equals(another.getMetricCode()))
            return false;
        // The other metric is not changed. Its entries are appended after any entries already
        // under the same key.
        for (Map.Entry<String, ArrayList<Serializable>> e : another.entries.entrySet()) {
            for (Serializable entry : e.getValue())
                addEntry(e.getKey(), entry);
        }
        return true;
    }

    /**
     * Counts entries, not keys: two entries under "a" and one under "b" give 3.
     */
    public int size() {
        int size = 0;
        for (ArrayList<Serializable> list : entries.values())
            size += list.size();
        return size;
    }

    protected abstract Object entryToJSON(Serializable entry);

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            JSONObject groups = new JSONObject();
            for (Map.Entry<String, ArrayList<Serializable>> e : entries.entrySet()) {
                JSONArray array = new JSONArray();
                for (Serializable entry : e.getValue())
                    array.put(entryToJSON(entry));
                groups.put(e.getKey(), array);
            }
            result.put("entries", groups);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
