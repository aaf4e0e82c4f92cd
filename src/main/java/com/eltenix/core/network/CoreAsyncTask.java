/*
 * doInBackground builds the URL from the Request, including any signature. It writes the post data
 * when there is some and reads the body of a successful answer. onPostExecute then passes the
 * Response to the listener.
 */
package com.eltenix.core.network;

import android.os.AsyncTask;

import com.eltenix.core.utils.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Sends a Request off the main thread (GET, or POST when it has post data) and hands the Response
// to the listener on the main thread. A failed connection gives code -1 and an empty body.
public class CoreAsyncTask extends AsyncTask<Request, Void, Response> {
    private OnRequestSend listener;

    public CoreAsyncTask(OnRequestSend listener) {
        this.listener = listener;
    }

    @Override
    protected Response doInBackground(Request... requests) {
        // Any further requests passed to execute are ignored.
        Request request = requests[0];
        HttpURLConnection connection = null;
        try {
            // getUrl computes the signature here, on the worker thread, from the SDK's current
            // secret key.
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // Fifteen seconds each for connecting and for reading. A timeout throws and ends as
            // code -1.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            byte[] postData = request.getPostData();
            if (postData != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(postData);
                out.close();
            }
            // For a GET this call is what sends the request.
            int code = connection.getResponseCode();
            String body = "";
            // Only codes below 400 are read, because getInputStream throws for error codes. The
            // code itself is kept, so the listener can tell a server error from a failed
            // connection (-1).
            if (code < 400) {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; )
                    bytes.write(buffer, 0, n);
                in.close();
                // The bytes are collected first and decoded once, so a multi-byte UTF-8 character
                // split across two reads stays whole.
                body = bytes.toString("UTF-8");
            }
            return new Response(code, body);
        } catch (Exception e) {
            Logger.log("AnalyticsSdk", "Request failed", e);
            return new Response(-1, "");
        } finally {
            // Runs after both success and failure.
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Response response) {
        // A null listener is allowed: the request is still sent and the answer is dropped.
        if (listener != null)
            listener.OnSend(response);
    }
}
