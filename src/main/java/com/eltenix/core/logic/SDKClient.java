package com.eltenix.core.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.eltenix.core.data.consts.EndSessionEvent;
import com.eltenix.core.data.consts.StartSessionEvent;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.simple.GameSessionMetric;
import com.eltenix.core.udid.CounterStore;
import com.eltenix.core.utils.DataStorage;
import com.eltenix.core.utils.SystemUtils;

/**
 * The SDK's state: the current event batch, the saved client state and the server settings.
 * Batches go to the worker when they hold getCountForRequest() events or when the timer fires.
 */
public final class SDKClient {
	private static final SDKClient instance = new SDKClient();
	private static Handler handler;
	private static ClientUpdateTask updateTask;
	private static ServerSettings savedSettings;

	Context context;
	ServerSettings serverSettings;
	EventBatch eventBatch;
	ClientState clientState;
	private String applicationKey;
	private String secretKey;
	private StartSessionEvent startReason;
	private long startTime;

	private SDKClient() {
	}

	public static SDKClient getInstance() {
		return instance;
	}

	// Runs on every start: reloads the saved state and asks the server for its settings again.
	public synchronized void init(Context context, String appKey, String secretKey) {
		this.context = context;
		applicationKey = appKey;
		this.secretKey = secretKey;
		CounterStore.load(context);
		clientState = (ClientState) DataStorage.load(context, ClientState.class, ClientState.logTag);
		eventBatch = new EventBatch(clientState.getLevel());
		serverSettings = null;
		scheduleUpdate(this);
		MetricsSender.requestWorkerUrl(new SettingsListener(this));
	}

	public String getApplicationKey() {
		return applicationKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public String getUserUdid() {
		return clientState == null ? null : clientState.getUserId();
	}

	// Null until settings have been loaded
	public ServerSettings getNetworkStorage() {
		return serverSettings;
	}

	// Milliseconds, start of the current session
	public long getStartTime() {
		return startTime;
	}

	public int getLevel() {
		return clientState.getLevel();
	}

	public synchronized void startSession(StartSessionEvent reason) {
		startReason = reason;
		startTime = SystemUtils.getCurrentTime();
	}

	// Ends the open session and keeps the unsent batch in the saved state for the next start. A
	// second end without a new start has no session to end and does nothing.
	public synchronized void endSession(EndSessionEvent reason) {
		if (startReason == null)
			return;
		eventBatch.addMetric(clientState.getLevel(), new GameSessionMetric(startTime / 1000, startReason, reason));
		startReason = null;
		saveToDataStorage(eventBatch);
		eventBatch = new EventBatch(clientState.getLevel());
	}

	public synchronized void levelUp(int level) {
		clientState.setLevel(level);
		eventBatch.addKey(level, true);
		sendIfFull();
	}

	public boolean checkAndAddUniqueKey(String key) {
		return clientState.checkAndAddUniqueKey(key);
	}

	public synchronized void addMetric(int level, Metric metric) {
		eventBatch.addMetric(level, metric);
		sendIfFull();
	}

	private void sendIfFull() {
		if (serverSettings != null && eventBatch.getEventCount() >= serverSettings.getCountForRequest())
			sendEventBatch();
	}

	public synchronized void sendEventBatch() {
		MetricsSender.sendMetrics(context, serverSettings.getWorker(), eventBatch);
		eventBatch = new EventBatch(clientState.getLevel());
	}

	public synchronized void saveToDataStorage(EventBatch batch) {
		clientState.addBatch(batch);
		DataStorage.save(context, clientState, ClientState.logTag);
	}

	// Replaces any pending ClientUpdateTask with one due after the settings' interval; with no
	// settings yet it only cancels (settings arriving schedule it). Newly loaded settings are saved
	// here, so a later start without an answer from the server can use them.
	static void scheduleUpdate(SDKClient client) {
		if (handler != null)
			handler.removeCallbacks(updateTask);
		handler = null;
		if (client.serverSettings == null)
			return;
		if (client.serverSettings != savedSettings) {
			savedSettings = client.serverSettings;
			DataStorage.save(client.context, savedSettings, ServerSettings.logTag);
		}
		handler = new Handler(Looper.getMainLooper());
		updateTask = new ClientUpdateTask(client);
		handler.postDelayed(updateTask, client.serverSettings.getTimeForRequestMillis());
	}
}
