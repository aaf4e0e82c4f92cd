/*
 * Holds one custom event occurrence: its start time (taken at construction), its start parameters
 * and, for timed events, an end time, end parameters and an accumulated duration. endEvent closes
 * a timed record and updateDuration adds time up to a pause, each counting from the later of the
 * record start and the session start. toJSONString then builds the payload: t1 and t2 timestamps,
 * d for the duration, and a p object holding start and end parameter groups converted by
 * paramsToJson.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.SystemUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomEventRecord implements Serializable {
    private int id;
    /**
     * Grown by endEvent and updateDuration, and left out of the JSON while it is 0.
     */
    private int duration;
    private long startTime;
    private long endTime;
    private boolean timed;

    private CustomEventParams endParams;
    private CustomEventParams params;

    public CustomEventRecord(CustomEventParams _params, boolean _isTimed) {
        // Keeps the caller's object as given, so puts made on it afterwards still show up when the
        // record is serialized.
        params = _params;
        startTime = SystemUtils.getCurrentTime();
        timed = _isTimed;
    }

    /**
     * Groups values under "double" (ints, longs and floats too), "string" and "date"; an empty
     * group is left out. A number that JSON can't hold (NaN, infinite) is left out alone; in the
     * other groups a JSONException stops the group's remaining entries.
     */
    private static JSONObject paramsToJson(CustomEventParams params) {
        JSONObject event = new JSONObject();

        HashMap<String, Number> numberParams = params.getNumberParams();
        if (numberParams.size() > 0) {
            JSONObject dParams = new JSONObject();
            for (Map.Entry<String, Number> e : numberParams.entrySet()) {
                try {
                    dParams.put(e.getKey(), e.getValue());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            try {
                event.put("double", dParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        HashMap<String, String> stringParams = params.getStringParams();
        if (stringParams.size() > 0) {
            JSONObject sParams = new JSONObject();
            try {
                for (Map.Entry<String, String> e : stringParams.entrySet()) {
                    sParams.put(e.getKey(), e.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                event.put("string", sParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        HashMap<String, Long> dateParams = params.getDateParams();
        if (dateParams.size() > 0) {
            JSONObject dParams = new JSONObject();
            try {
                for (Map.Entry<String, Long> e : dateParams.entrySet()) {
                    dParams.put(e.getKey(), e.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                event.put("date", dParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return event;
    }

    public void endEvent(CustomEventParams params) {
        // Untimed records keep endTime 0 and duration unchanged, so their JSON has neither t2 nor
        // d.
        if (timed) {
            endTime = SystemUtils.getCurrentTime();

            endParams = params;

            long start = SDKClient.getInstance().getStartTime();
            // A record started before the current SDK session counts only from the session start;
            // for example, start 1000, session start 5000 and now 8000 add 3000.
            if (startTime < start) {
                duration += SystemUtils.getCurrentTime() - start;
            } else {
                duration += SystemUtils.getCurrentTime() - startTime;
            }
        }
    }

    public long getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isTimed() {
        return timed;
    }

    public void setId(int id) {
        this.id = id;
    }

    public JSONObject toJSONString() {
        JSONObject ev = new JSONObject();
        try {
            ev.put("t1", startTime);
            // An endTime of 0 means the record was never ended, and t2 is omitted.
            if (endTime != 0) {
                ev.put("t2", endTime);
            }
            if (duration != 0)
                ev.put("d", duration);

            JSONObject ps = new JSONObject();
            // Parameters are written only when the start set has entries, so end parameters of a
            // record with an empty start set are never sent.
            if (params != null && params.getParamsCount() > 0) {
                JSONObject startParams = paramsToJson(params);
                ps.put("t1", startParams);
                if (timed) {
                    // A timed event ended without params still gets an end group, which the loops
                    // below fill with default values.
                    if (endParams == null)
                        endParams = new CustomEventParams();

                    // These three loops add each start key missing from the end set with 0, an
                    // empty string or 0L. The next three drop end keys absent from the start set,
                    // so t2 carries exactly the start keys for each type. For example, start
                    // numbers {a,b} and end numbers {a:5,c:2} become {a:5,b:0}.
                    for (String k : params.getNumberParams().keySet()) {
                        if (!endParams.getNumberParams().containsKey(k))
                            endParams.getNumberParams().put(k, 0);
                    }

                    for (String k : params.getStringParams().keySet()) {
                        if (!endParams.getStringParams().containsKey(k))
                            endParams.getStringParams().put(k, "");
                    }

                    for (String k : params.getDateParams().keySet()) {
                        if (!endParams.getDateParams().containsKey(k))
                            endParams.getDateParams().put(k, 0L);
                    }

                    // Removing through the iterator lets the map be pruned while it is being
                    // walked without a ConcurrentModificationException.
                    for (Iterator<String> it = endParams.getNumberParams().keySet().iterator(); it.hasNext(); ) {
                        if (!params.getNumberParams().containsKey(it.next()))
                            it.remove();
                    }

                    for (Iterator<String> it = endParams.getStringParams().keySet().iterator(); it.hasNext(); ) {
                        if (!params.getStringParams().containsKey(it.next()))
                            it.remove();
                    }

                    for (Iterator<String> it = endParams.getDateParams().keySet().iterator(); it.hasNext(); ) {
                        if (!params.getDateParams().containsKey(it.next()))
                            it.remove();
                    }
                }
                // For an untimed record endParams stays null, so only the t1 parameters are
                // written.
                if (endParams != null && endParams.getParamsCount() > 0) {
                    JSONObject endPs = paramsToJson(endParams);
                    ps.put("t2", endPs);
                }

                if (ps.length() > 0)
                    ev.put("p", ps);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ev;
    }

    @Override
    public final String toString() {
        return "Record Id: " + id + " StartTime: " + startTime + " EndTime: " + endTime + " Duration: " + duration + " IsTimed: " + timed;
    }

    /**
     * Adds the span from the later of startTime and sessionStart up to lastPause; e.g. start 1000,
     * sessionStart 1500, lastPause 4000 adds 2500.
     */
    public void updateDuration(long sessionStart, long lastPause) {
        if (startTime > sessionStart) {
            duration += lastPause - startTime;
        } else {
            duration += lastPause - sessionStart;
        }
    }

}
