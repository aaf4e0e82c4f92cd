/*
 * Upload tuning received from the server: the send interval in seconds, the event count that
 * triggers a send, an event parameter count and the worker URL. The no-argument constructor
 * supplies the defaults: 120 seconds, 10 events, 10 parameters and an empty worker. The JSON
 * constructor overrides each field only when its key holds a usable value.
 */
package com.eltenix.core.logic;

import java.io.Serializable;

import org.json.JSONObject;

public class ServerSettings implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String logTag = ServerSettings.class.getSimpleName();
	private long timeForRequest;
	private int countForRequest;
	private int eventParamsCount;
	private String worker;

	public ServerSettings() {
		timeForRequest = 120;
		countForRequest = 10;
		eventParamsCount = 10;
		worker = "";
	}

	public ServerSettings(JSONObject data) {
		this();
		if (data != null) {
			worker = data.optString("worker", worker);
			countForRequest = data.optInt("countForRequest", countForRequest);
			timeForRequest = data.optLong("timeForRequest", timeForRequest);
			eventParamsCount = data.optInt("eventParamsCount", eventParamsCount);
		}
	}

	public final long getTimeForRequestMillis() {
		// Converts seconds to milliseconds; the default of 120 gives 120000.
		return timeForRequest * 1000;
	}

	public final int getCountForRequest() {
		return countForRequest;
	}

	public final int getEventParamsCount() {
		return eventParamsCount;
	}

	public final String getWorker() {
		return worker;
	}
}
