/*
 * Collects named parameters for one custom event in three maps (numbers, strings, and dates stored
 * as millisecond longs) that share one cap on their combined size. Each put method ignores a null
 * name. Once the combined count has reached the cap, it logs an error instead of storing.
 * Otherwise it stores the value, replacing a null value where the type needs one. The getters
 * return the live maps, which serialization of timed events edits directly without the cap.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.logic.ServerSettings;
import com.eltenix.core.utils.log.Logger;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class CustomEventParams implements Serializable {
    private static final String tag = CustomEventParams.class.getSimpleName();

    /**
     * Static, so there is one cap for every instance, and each constructor call overwrites it with
     * the server's value, or 10 when no server settings are present.
     */
    private static int maxParams = 10;

    private HashMap<String, Number> numberParams;
    private HashMap<String, String> stringParams;
    private HashMap<String, Long> dateParams;

    public CustomEventParams() {
        numberParams = new HashMap<String, Number>();
        stringParams = new HashMap<String, String>();
        dateParams = new HashMap<String, Long>();
        ServerSettings s = SDKClient.getInstance().getNetworkStorage();
        maxParams = s == null ? 10 : s.getEventParamsCount();
    }

    private boolean canAddParam() {
        // Counts entries across all three maps, so replacing an existing key is refused too once
        // the total reaches the cap: with a cap of 10 and 10 entries, putString on a name already
        // present only logs.
        return getParamsCount() < maxParams;
    }

    public HashMap<String, Long> getDateParams() {
        return dateParams;
    }

    public HashMap<String, Number> getNumberParams() {
        return numberParams;
    }

    public int getParamsCount() {
        return numberParams.size() + stringParams.size() + dateParams.size();
    }

    public HashMap<String, String> getStringParams() {
        return stringParams;
    }

    public void putDate(String paramName, Date paramValue) {
        if (paramName != null) {
            if (canAddParam()) {
                // A null date is recorded as the current time in milliseconds instead of being
                // rejected.
                long d = paramValue == null ? new Date().getTime() : paramValue.getTime();
                dateParams.put(paramName, d);
            } else {
                Logger.error("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
            }
        }
    }

    public void putDouble(String paramName, double paramValue) {
        if (paramName != null) {
            if (canAddParam()) {
                // All four numeric puts share this map, so a name put as an int and later as a
                // double keeps only the last value.
                numberParams.put(paramName, paramValue);
            } else {
                Logger.error(tag, "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
            }
        }
    }

    public void putFloat(String paramName, float paramValue) {
        if (paramName != null) {
            if (canAddParam()) {
                numberParams.put(paramName, paramValue);
            } else {
                Logger.error("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
            }
        }
    }

    public void putInteger(String paramName, int paramValue) {
        if (paramName != null) {
            if (canAddParam()) {
                numberParams.put(paramName, paramValue);
            } else {
                Logger.error("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
            }
        }
    }

    public void putLong(String paramName, long paramValue) {
        if (paramName != null) {
            if (canAddParam()) {
                numberParams.put(paramName, paramValue);
            } else {
                Logger.error("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
            }
        }
    }

    public void putString(String paramName, String paramValue) {
        if (paramName != null) {
            if (canAddParam()) {
                // A null value is stored as an empty string, so the key still appears in the
                // output.
                String v = paramValue == null ? "" : paramValue;
                stringParams.put(paramName, v);
            } else {
                Logger.error("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
            }
        }
    }
}
