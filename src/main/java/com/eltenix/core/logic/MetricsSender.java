/*
 * Static entry points for network calls. requestWorkerUrl asks the settings endpoint for the
 * worker server and routes the reply through WorkerResponseHandler to a SettingsCallback.
 * sendMetrics posts an EventBatch to the worker's /core path, with MetricsResponseHandler tracking
 * retries. Both run a signed request on a CoreAsyncTask, so results arrive through the handlers
 * rather than as return values.
 */
package com.eltenix.core.logic;

import android.content.Context;

import com.eltenix.core.udid.UdidProvider;
import com.eltenix.core.network.CoreAsyncTask;
import com.eltenix.core.network.Request;
import com.eltenix.core.network.SettingsCallback;

public class MetricsSender {
    public static void sendMetrics(Context context, String server, EventBatch eventBatch) {
        // The retry count starts at 1; MetricsResponseHandler increments it on each failure.
        sendWithRetry(context, server, eventBatch, 1);
    }

    public static void requestWorkerUrl(SettingsCallback settingsListener) {
        Request request = new Request("https://sdknode-1.analytics.example:8090/web");
        request.addParameter("f", "get_worker_server_url_v2");
        request.addParameter("id", SDKClient.getInstance().getApplicationKey());
        request.setNeedSigned(true);
        CoreAsyncTask coreAsyncTask = new CoreAsyncTask(new WorkerResponseHandler(
                settingsListener));
        coreAsyncTask.execute(request);
    }

    static void sendWithRetry(Context context, String server, EventBatch eventBatch, int count) {

        // A null or empty batch is skipped without creating a handler, so no retry or storage
        // happens for it.
        if (eventBatch != null && eventBatch.getEventCount() != 0) {
            Request request = new Request(server + "/core");
            request.addParameter("uid", UdidProvider.getUdid(context));
            request.addParameter("id", SDKClient.getInstance().getApplicationKey());
            request.setNeedSigned(true);
            // The body is the batch JSON encoded by getBytes() with the platform default charset.
            byte postData[] = eventBatch.toJSON().toString().getBytes();
            request.setPostData(postData);
            CoreAsyncTask coreAsyncTask = new CoreAsyncTask(new MetricsResponseHandler(
                    count, context, server, eventBatch));
            coreAsyncTask.execute(request);
        }
    }

}
