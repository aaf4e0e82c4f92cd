/*
 * The tutorial outcome under code "tc", holding the time and the TutorialState name.
 */
package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.consts.TutorialState;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TutorialMetric extends Metric {
    public TutorialMetric(TutorialState state) {
        super("Tutorial", "tc");

        addParameter("timestamp", SystemUtils.currentTimestamp());
        // Stored as the constant's name, "Completed" or "Skipped".
        addParameter("state", state.name());
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put("timestamp", getParameter("timestamp"));
            result.put("state", getParameter("state"));
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
        return result;
    }
}
