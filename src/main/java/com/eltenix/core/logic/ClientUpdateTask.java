/*
 * Periodic tick: it sends the client's batch once settings and a batch both exist, then always
 * reschedules itself through SDKClient.
 */
package com.eltenix.core.logic;

final class ClientUpdateTask implements Runnable {
	private SDKClient client;

	ClientUpdateTask(SDKClient client) {
		this.client = client;
	}

	@Override
	public final void run() {
		if (client.serverSettings != null && client.eventBatch != null)
			client.sendEventBatch();
		SDKClient.scheduleUpdate(client);
	}
}
