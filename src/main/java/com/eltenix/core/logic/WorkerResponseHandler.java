/*
 * Turns the settings endpoint's reply into ServerSettings: a non-empty body is parsed as JSON,
 * while an empty body or a parse error yields null. The result is passed to the listener whenever
 * one is set, and SettingsListener treats null by loading stored settings.
 */
package com.eltenix.core.logic;

import com.eltenix.core.network.OnRequestSend;
import com.eltenix.core.network.Response;
import com.eltenix.core.network.SettingsCallback;
import com.eltenix.core.utils.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class WorkerResponseHandler implements OnRequestSend {
	private SettingsCallback listener;

	WorkerResponseHandler(SettingsCallback settingsCallback) {
		listener = settingsCallback;
	}

	@Override
	public final void OnSend(Response response) {
		ServerSettings serverSettings = null;
		try {
			if (!response.getResponseMessage().equals("")) {
				JSONObject jsonObject = new JSONObject(response.getResponseMessage());
				serverSettings = new ServerSettings(jsonObject);
			}
		} catch (JSONException ex) {
			Logger.log("AnalyticsSdk", "", ex);
			serverSettings = null;
		}
		if (listener != null)
			listener.onSettingsLoaded(serverSettings);
	}
}
