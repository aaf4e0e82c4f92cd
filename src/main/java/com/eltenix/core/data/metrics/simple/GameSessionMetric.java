/*
 * Metric with code "gs" for one finished session. The constructor takes the session start time and
 * the start and end reasons, and computes the length as now minus start. It stores the reasons'
 * codes and logs the length, and toJSON copies the four parameters out unchanged.
 */
package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.consts.EndSessionEvent;
import com.eltenix.core.data.consts.StartSessionEvent;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.utils.SystemUtils;
import com.eltenix.core.utils.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSessionMetric extends Metric {
    public GameSessionMetric(long sessionBegin, StartSessionEvent startReason, EndSessionEvent endReason) {
        super("Game Session", "gs");

        addParameter("timestamp", sessionBegin);
        // sessionBegin must be in the same units as SystemUtils.currentTimestamp; for example, a
        // start of 1000 and a current value of 1300 give a length of 300.
        addParameter("length", SystemUtils.currentTimestamp() - sessionBegin);
        addParameter("startReason", startReason.getReasonCode());
        addParameter("endReason", endReason.getReasonCode());

        Logger.debug("Game Session", "Length: " + getParameter("length"));
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put("timestamp", getParameter("timestamp"));
            result.put("length", getParameter("length"));
            result.put("startReason", getParameter("startReason"));
            result.put("endReason", getParameter("endReason"));
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
        return result;
    }
}
