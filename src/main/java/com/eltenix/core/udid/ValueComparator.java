/*
 * Sorts the keys of a CounterStore by their stored counts in descending order.
 */
package com.eltenix.core.udid;

import java.util.Comparator;

// Orders keys by their counter value, highest first
final class ValueComparator implements Comparator {
    private CounterStore owner;

    private ValueComparator(CounterStore store) {
        owner = store;
    }

    ValueComparator(CounterStore store, byte b) {
        this(store);
    }

    @Override
    public final int compare(Object first, Object second) {
        // Returns 1 when the first count is smaller, so that key sorts later; equal counts,
        // compared with equals, give 0.
        return CounterStore.getCounts(owner).get(first) < CounterStore.getCounts(owner).get(second) ? 1 : CounterStore.getCounts(owner).get(first).equals(CounterStore.getCounts(owner).get(second)) ? 0 : -1;
    }
}
