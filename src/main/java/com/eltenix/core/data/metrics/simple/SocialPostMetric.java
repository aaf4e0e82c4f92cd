/*
 * A post to a social network under code "sp", holding the time, the network name and an action.
 */
package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.consts.SocialNetwork;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialPostMetric extends Metric {
    public SocialPostMetric(SocialNetwork network, String action) {
        super("Social Post", "sp");

        addParameter("timestamp", SystemUtils.currentTimestamp());
        addParameter("network", network.name());
        addParameter("action", action);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put("timestamp", getParameter("timestamp"));
            result.put("network", getParameter("network"));
            // The action goes through addValueIfConsist, so a null action is left out. The
            // constructor always sets timestamp and network.
            addValueIfConsist("action", result);
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
        return result;
    }
}
