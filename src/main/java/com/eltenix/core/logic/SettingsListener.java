/*
 * Runs when server settings arrive and works on SDKClient's fields directly. It stores the
 * settings, falling back to DataStorage when the server gave none, and reschedules the update
 * task. It then sends the current batch if it has reached the threshold and sends every batch
 * queued in ClientState. Once per day it adds application, device and user info metrics unless the
 * current batch already holds them.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.simple.ApplicationInfo;
import com.eltenix.core.data.metrics.simple.DeviceInfo;
import com.eltenix.core.data.metrics.simple.UserInfo;
import com.eltenix.core.network.SettingsCallback;
import com.eltenix.core.utils.DataStorage;
import com.eltenix.core.utils.SystemUtils;
import com.eltenix.core.utils.log.Logger;

final class SettingsListener implements SettingsCallback {
	private SDKClient client;

	SettingsListener(SDKClient client) {
		this.client = client;
	}

	@Override
	public final void onSettingsLoaded(ServerSettings serverSettings) {
		if (serverSettings != null)
			client.serverSettings = serverSettings;
		else {
			client.serverSettings = (ServerSettings) DataStorage.load(client.context, ServerSettings.class, ServerSettings.logTag);
		}

		SDKClient.scheduleUpdate(client);

		if (client.eventBatch.getEventCount() >= client.serverSettings.getCountForRequest()) {
			EventBatch eventBatch = client.eventBatch;
			MetricsSender.sendMetrics(client.context, client.serverSettings.getWorker(), eventBatch);
			// The full batch is sent and replaced with a fresh one at the current level, so new
			// metrics do not land in the batch being uploaded.
			client.eventBatch = new EventBatch(client.clientState.getLevel());
		}

		// The count is read first so that the loop polls exactly the batches queued now; each send
		// gets its own retry handler.
		int batchCount = client.clientState.getBatchCount();

		for (int counter = 0; counter < batchCount; counter++) {
			EventBatch eventBatch = client.clientState.pollBatch();
			MetricsSender.sendMetrics(client.context, client.serverSettings.getWorker(), eventBatch);
		}

		// Once per day (timestamps in seconds) the info metrics are added again.
		if (SystemUtils.currentTimestamp() / 86400L > client.clientState.getLastSyncTime() / 86400L) {

			// For example, a last sync at 86399 is day 0 and a current time of 86400 is day 1, so
			// the test passes one second later. Each code is checked so that a batch already
			// holding "ai", "di" or "ui" does not get a second copy.
			if (!client.eventBatch.hasMetric("ai")) {
				client.addMetric(client.clientState.getLevel(), new ApplicationInfo(client.context));
			} else {
				Logger.log("AnalyticsSdk", "Application Info Already exist");
			}

			if (!client.eventBatch.hasMetric("di")) {
				client.addMetric(client.clientState.getLevel(), new DeviceInfo(client.context));
			} else {
				Logger.log("AnalyticsSdk", "Device Info Already exist");
			}

			if (!client.eventBatch.hasMetric("ui")) {
				client.addMetric(client.clientState.getLevel(), new UserInfo(client.context));
			} else {
				Logger.log("AnalyticsSdk", "User Info Already exist");
			}

			// Recording the current time makes the day test fail until the next day boundary.
			client.clientState.setLastSyncTime(SystemUtils.currentTimestamp());
		}
	}
}
