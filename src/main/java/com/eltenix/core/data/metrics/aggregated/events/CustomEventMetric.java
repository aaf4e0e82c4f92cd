/*
 * Custom events as an aggregated metric under code "ce". Each new one holds a single entry keyed
 * by event name, and merged ones keep entries per name, each written as CustomEventRecord's JSON
 * string.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;

import java.io.Serializable;

// Custom events: untimed records kept per event name.
public class CustomEventMetric extends AggregatedMetric {
    private static final long serialVersionUID = 1L;

    public CustomEventMetric(String eventName, CustomEventParams params) {
        super("Custom Event", "ce");
        addEntry(eventName, new CustomEventRecord(params, false));
    }

    @Override
    protected Object entryToJSON(Serializable entry) {
        return ((CustomEventRecord) entry).toJSONString();
    }
}
