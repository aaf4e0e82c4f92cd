/*
 * Keeps open timed events in slots 0 to 99 for each event name, so several instances of one name
 * can run at once and each is ended by the slot number returned when it started. When all slots
 * are taken, the one with the oldest start is reused and its record is dropped. updateDurations
 * adds a pause-time span to every open record.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.utils.SystemUtils;

import java.io.Serializable;
import java.util.HashMap;

public class TimedEventsStorage implements Serializable {
    public static final String NAME = TimedEventsStorage.class.getSimpleName();

    private HashMap<String, HashMap<Integer, CustomEventRecord>> events;

    public TimedEventsStorage() {
        events = new HashMap<String, HashMap<Integer, CustomEventRecord>>();
    }

    public int addTimedEvent(String name, CustomEventParams params) {
        HashMap<Integer, CustomEventRecord> hm = events.get(name);
        if (hm == null) {
            hm = new HashMap<Integer, CustomEventRecord>();
            hm.put(0, new CustomEventRecord(params, true));
            events.put(name, hm);
            return 0;
        } else {
            int i = getFreeId(hm);
            // getFreeId returns -1 only when all 100 slots are taken and none started earlier than
            // now, so -1 tells the caller that no slot was given.
            if (i >= 0 && i < 100) {
                hm.put(i, new CustomEventRecord(params, true));
                return i;
            } else {
                return -1;
            }
        }
    }

    public CustomEventRecord endCustomEvent(String eventName, int uid, CustomEventParams params) {
        HashMap<Integer, CustomEventRecord> temp = events.get(eventName);
        if (temp != null) {
            CustomEventRecord er = temp.get(uid);
            if (er != null) {
                er.endEvent(params);
            }
            // The slot is freed even when it held no record, and the name's map stays in place
            // even if it is now empty.
            temp.remove(uid);
            return er;
        } else {
            return null;
        }
    }

    // Returns the first free slot, or the slot of the oldest record when all are taken
    public int getFreeId(HashMap<Integer, CustomEventRecord> hm) {
        int oldestSlot = -1;
        long oldestStart = SystemUtils.getCurrentTime();
        for (int i = 0; i < 100; i++) {
            CustomEventRecord r = hm.get(i);
            if (r == null) {
                return i;
            } else {
                // The search starts from the current time and uses a strict comparison, so a
                // record whose start equals now is never chosen.
                if (oldestStart > r.getStartTime()) {
                    oldestStart = r.getStartTime();
                    oldestSlot = i;
                }
            }
        }
        return oldestSlot;
    }

    public void updateDurations(long sessionStart, long lastPause) {
        for (HashMap<Integer, CustomEventRecord> hm : events.values()) {
            for (CustomEventRecord r : hm.values()) {
                r.updateDuration(sessionStart, lastPause);
            }
        }
    }
}
