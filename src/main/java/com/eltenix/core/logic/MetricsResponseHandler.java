/*
 * Callback for a metrics upload: a 200 response only logs success. Any other code resends through
 * MetricsSender with the retry count increased. Once the count reaches 3, the batch is handed to
 * SDKClient to be saved to storage.
 */
package com.eltenix.core.logic;

import android.content.Context;

import com.eltenix.core.network.OnRequestSend;
import com.eltenix.core.network.Response;
import com.eltenix.core.utils.log.Logger;

final class MetricsResponseHandler implements OnRequestSend {
	private int retryCount;
	private Context context;
	private String serverUrl;
	private EventBatch batch;

	MetricsResponseHandler(int retryCount, Context context, String serverUrl, EventBatch eventBatch) {
		this.retryCount = retryCount;
		this.context = context;
		this.serverUrl = serverUrl;
		batch = eventBatch;
	}

	@Override
	public final void OnSend(Response response) {
		if (response.getResponseCode() == 200) {
			Logger.log("AnalyticsSdk", "Metric storage has been send successfully");
		} else if (retryCount < 3) {
			MetricsSender.sendWithRetry(context, serverUrl, batch, retryCount + 1);
		} else {
			SDKClient.getInstance().saveToDataStorage(batch);
		}
	}
}
