/*
 * Metric with code "ui" that describes the user's environment at construction time: locale, local
 * IP, mobile carrier, a rooted flag, the HTTP user agent and an optional custom UDID. Locale, the
 * root flag and the user agent are always stored, while the IP, carrier and custom UDID are stored
 * only when non-empty. toJSON writes locale and user agent directly and passes the others through
 * addValueIfConsist.
 */
package com.eltenix.core.data.metrics.simple;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.udid.AppIdentity;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends Metric {

    public UserInfo(Context context) {

        super("User Info", "ui");

        // An absent locale is stored as an empty string rather than skipped, so the "locale"
        // parameter is always set.
        String locale = "";
        if (context.getResources().getConfiguration().locale != null)
            locale = context.getResources().getConfiguration().locale.toString();
        addParameter("locale", locale);

        String localIp = AppIdentity.getIpAddress(true);
        // Only a non-empty address is stored, so "ip" can be missing.
        if (!localIp.equals(""))
            addParameter("ip", localIp);

        String carrierName = "";
        // Without READ_PHONE_STATE the carrier stays empty and is not added.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            carrierName = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        }
        if (!carrierName.equals(""))
            addParameter("carrier", carrierName);

        // The rooted state is stored as 1 or 0 rather than as a boolean.
        if (SystemUtils.isRooted()) {
            addParameter("isRooted", 1);
        } else {
            addParameter("isRooted", 0);
        }

        addParameter("userAgent", System.getProperty("http.agent"));

        // The custom UDID is read from the SDKClient singleton and added only when it is non-null
        // and non-empty.
        String customUdid = SDKClient.getInstance().getUserUdid();
        if (customUdid != null && !customUdid.equals("")) {
            addParameter("customUdid", customUdid);
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();

        try {
            result.put("locale", getParameter("locale"));
            addValueIfConsist("carrier", result);
            addValueIfConsist("ip", result);
            addValueIfConsist("isRooted", result);
            addValueIfConsist("customUdid", result);
            result.put("userAgent", getParameter("userAgent"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
