/*
 * Identity for one group of metrics in EventBatch: a level plus either zero or the creation
 * timestamp. equals and hashCode both use the level and the timestamp. As a result, two untimed
 * keys of the same level find the same map entry, while timestamped keys differ whenever their
 * times differ.
 */
package com.eltenix.core.logic;

import com.eltenix.core.utils.SystemUtils;

import java.io.Serializable;

public final class EventKey implements Serializable {
	private static final long serialVersionUID = 1L;
	private int level;
	private long timestamp;

	public EventKey(int level, boolean withTimeStamp) {
		timestamp = 0;
		this.level = level;
		if (withTimeStamp)
			timestamp = SystemUtils.currentTimestamp();
	}

	public final int getLevel() {
		return level;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	@Override
	public final boolean equals(Object another) {
		if (this != another) {
			if (!(another instanceof EventKey))
				return false;
			EventKey ek = (EventKey) another;
			if (level != ek.level || timestamp != ek.timestamp)
				return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		return 31 * level + (int) (timestamp ^ timestamp >>> 32);
	}

	@Override
	public final String toString() {
		return "Level: " + level + " Timestamp: " + timestamp;
	}
}
