/*
 * Base of every analytics record. Subclasses fill the parameter map in their constructors and
 * choose in toJSON which parameters to write. The map is a HashMap, so it is serialized along with
 * the metric.
 */
package com.eltenix.core.data.metrics;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// One record of the event batch: a name, the code it is sent under, and its parameters.
public abstract class Metric implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String metricCode;
    private HashMap<String, Object> parameters;

    public Metric(String name, String metricCode) {
        this.name = name;
        this.metricCode = metricCode;
        parameters = new HashMap<String, Object>();
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void addParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public Object getParameter(String key) {
        return parameters.get(key);
    }

    public String getMetricCode() {
        return metricCode;
    }

    /**
     * Writes the parameter only when it is present, so an absent or null value is left out of the
     * JSON rather than sent.
     */
    protected void addValueIfConsist(String key, JSONObject json) throws JSONException {
        Object value = parameters.get(key);
        if (value != null)
            json.put(key, value);
    }

    public abstract JSONObject toJSON();

    @Override
    public String toString() {
        // Used for logging: the name followed by the map's own text, such as "Social Connect
        // {network=Facebook, ...}".
        return name + " " + parameters;
    }
}
