/*
 * Sets the static openUdid when load runs: it reads the app's own id from private preferences, or
 * creates and stores one, counts it, and takes the first candidate after sorting. Until load has
 * run, hasOpenUdid is false and getOpenUdid returns null.
 */
package com.eltenix.core.udid;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Open device id: counts the candidate ids seen and keeps the one seen most. The candidate it
 * always has is its own value, made once at random and kept in SharedPreferences.
 */
public class CounterStore {
    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";
    /**
     * Static, so every caller sees the value set by the latest load.
     */
    private static String openUdid;

    private Map<String, Integer> counts;

    private CounterStore() {
        counts = new HashMap<String, Integer>();
    }

    // Used by ValueComparator
    static Map<String, Integer> getCounts(CounterStore store) {
        return store.counts;
    }

    private void count(String value) {
        Integer n = counts.get(value);
        counts.put(value, n == null ? 1 : n + 1);
    }

    public static void load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String own = preferences.getString(PREF_KEY, null);
        if (own == null) {
            // Eight random bytes give a 16-character lowercase hex id.
            byte[] bytes = new byte[8];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes)
                hex.append(String.format("%02x", b & 0xff));
            own = hex.toString();
            // commit writes synchronously, so the id is stored before load goes on; later loads
            // read it back instead of making a new one.
            preferences.edit().putString(PREF_KEY, own).commit();
        }
        CounterStore store = new CounterStore();
        store.count(own);
        // Only the own id has been counted, so this list holds exactly one key and get(0) is that
        // id whatever order the comparator imposes.
        List<String> candidates = new ArrayList<String>(store.counts.keySet());
        Collections.sort(candidates, new ValueComparator(store, (byte) 0));
        openUdid = candidates.get(0);
    }

    public static boolean hasOpenUdid() {
        return openUdid != null;
    }

    public static String getOpenUdid() {
        return openUdid;
    }
}
