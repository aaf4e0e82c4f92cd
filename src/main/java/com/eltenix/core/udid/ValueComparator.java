package com.eltenix.core.udid;

import java.util.Comparator;

// Orders keys by their counter value, highest first
final class ValueComparator implements Comparator {
    private CounterStore owner;

    private ValueComparator(CounterStore dataToDev) {
        owner = dataToDev;
    }

    ValueComparator(CounterStore dataToDev, byte b) {
        this(dataToDev);
    }

    @Override
    public final int compare(Object obj, Object obj1) {
        return CounterStore.access$2100(owner).get(obj) < CounterStore.access$2100(owner).get(obj1) ? 1 : CounterStore.access$2100(owner).get(obj).equals(CounterStore.access$2100(owner).get(obj1)) ? 0 : -1;
    }
}
