/*
 * A social network connection under code "sc", holding the creation time and the network's
 * constant name.
 */
package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.consts.SocialNetwork;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialConnectMetric extends Metric {
    public SocialConnectMetric(SocialNetwork network) {
        super("Social Connect", "sc");

        addParameter("timestamp", SystemUtils.currentTimestamp());
        // name() gives the enum constant's name, such as "GooglePlus".
        addParameter("network", network.name());
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put("timestamp", getParameter("timestamp"));
            result.put("network", getParameter("network"));
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
        return result;
    }
}
