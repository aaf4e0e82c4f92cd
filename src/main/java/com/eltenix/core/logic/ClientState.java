/*
 * Serializable per-client state: the current level, the user ID, the last sync time, a FIFO queue
 * of pending EventBatch objects and a list of keys already seen. A new state starts at level 1
 * with an empty user ID. Batches enter through addBatch and leave oldest first through pollBatch.
 */
package com.eltenix.core.logic;

import java.io.Serializable;
import java.util.ArrayList;

public class ClientState implements Serializable {
    private static final long serialVersionUID = 2L;
    public static final String logTag = ClientState.class.getSimpleName();
    private int level;
    private String userId;
    private long lastSyncTime;
    private ArrayList batches;
    private ArrayList uniqueKeys;

    public ClientState() {
        level = 1;
        userId = "";
        batches = new ArrayList();
        uniqueKeys = new ArrayList();
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setLastSyncTime(long time) {
        lastSyncTime = time;
    }

    // Keeps at most 100 queued batches, dropping the oldest one.
    public final synchronized void addBatch(EventBatch eventBatch) {
        // For example, with 100 batches queued, adding one removes index 0 first, so the size
        // stays at 100.
        if (batches.size() >= 100 && batches.size() != 0)
            batches.remove(0);
        batches.add(eventBatch);
    }

    public final void setUserId(String userId) {
        this.userId = userId;
        // Resetting to zero makes the daily check in SettingsListener treat the new user as never
        // synced, so the info metrics are added again.
        lastSyncTime = 0;
    }

    public final void setEnabled(boolean enabled) {
    }

    public final String getUserId() {
        return userId;
    }

    /**
     * Returns true when the key was already recorded; otherwise it records the key and returns
     * false. The lookup is a linear contains on the list.
     */
    public final boolean checkAndAddUniqueKey(String key) {
        if (uniqueKeys.contains(key)) {
            return true;
        } else {
            uniqueKeys.add(key);
            return false;
        }
    }

    /**
     * Returns null on an empty queue; otherwise it removes and returns the oldest batch.
     */
    public final EventBatch pollBatch() {
        if (batches.size() == 0) {
            return null;
        } else {
            EventBatch eventBatch = (EventBatch) batches.get(0);
            batches.remove(0);
            return eventBatch;
        }
    }

    public final int getBatchCount() {
        return batches.size();
    }

    public final long getLastSyncTime() {
        return lastSyncTime;
    }

    @Override
    public final String toString() {
        return "Level: " + level + " UserId: " + userId;
    }
}
