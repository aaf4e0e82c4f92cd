/*
 * Metric with code "di" that snapshots device identity and display facts at construction: model,
 * OS release, screen size and density, Android ID, ODIN and the d2d UDID. When they are available
 * it also records the serial, Wi-Fi MAC, IMEI and OpenUDID. The MAC and IMEI are read only when
 * the app holds ACCESS_WIFI_STATE or READ_PHONE_STATE, and each is stored only when non-empty.
 * toJSON writes five fixed fields directly and passes every optional identifier through
 * addValueIfConsist.
 */
package com.eltenix.core.data.metrics.simple;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.udid.AppIdentity;
import com.eltenix.core.udid.CounterStore;
import com.eltenix.core.udid.UdidProvider;
import com.eltenix.core.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo extends Metric {
	private static final long serialVersionUID = 3L;

	public DeviceInfo(Context context) {
		super("Device Info", "di");
		// The serial is optional: a null result adds no parameter.
		String serialId = SystemUtils.getSerialId();
		if (serialId != null){
			addParameter("serialId", serialId);
		}
		addParameter("deviceModel", SystemUtils.getDeviceModel());
		addParameter("deviceVersion", Build.VERSION.RELEASE);

		Point screenPointSize = SystemUtils.getScreenSize(context);
		// Resolution is stored as width "x" height; for example, a point of 1080 by 1920 becomes
		// "1080x1920".
		addParameter("screenResolution", screenPointSize.x + "x" + screenPointSize.y);
		addParameter("screenDpi", SystemUtils.getScreenDpi(context));


		String mac = "";
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
			// The MAC starts empty and a null from getMacAddress is turned back into empty, so the
			// single check below covers both a missing permission and a missing value.
			mac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			if (mac == null)
				mac = "";
		}

		if (!mac.equals(""))
			addParameter("macWifi", mac);

		String imei = "";
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			// getDeviceId can return null, which is why the check below tests for null as well as
			// empty.
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		}

		if (imei != null && !imei.equals(""))
			addParameter("imei", imei);

		addParameter("androidId", SystemUtils.getAndroidId(context));
		// The advertising ID is handed to AdvertisingIdCallback together with this metric instead
		// of being added directly, and toJSON emits "advertisingId" only through
		// addValueIfConsist.
		SystemUtils.requestAdvertisingId(context, new AdvertisingIdCallback(this));
		addParameter("odin", AppIdentity.getOdin(context));
		if (CounterStore.hasOpenUdid())
			addParameter("openUdid", CounterStore.getOpenUdid());
		addParameter("d2dUdid", UdidProvider.getUdid(context));
	}

	@Override
	public JSONObject toJSON() {
		JSONObject result = new JSONObject();

		try {
			result.put("deviceModel", getParameter("deviceModel"));
			result.put("deviceVersion", getParameter("deviceVersion"));

			result.put("screenResolution", getParameter("screenResolution"));
			result.put("screenDpi", getParameter("screenDpi"));
			result.put("androidId", getParameter("androidId"));

			addValueIfConsist("macWifi", result);
			addValueIfConsist("imei", result);
			addValueIfConsist("advertisingId", result);
			addValueIfConsist("odin", result);
			addValueIfConsist("openUdid", result);
			addValueIfConsist("d2dUdid", result);
			addValueIfConsist("serialId",result);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
}
