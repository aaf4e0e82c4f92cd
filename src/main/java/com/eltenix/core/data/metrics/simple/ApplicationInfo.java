/*
 * Metric with code "ai" that describes the host app. The constructor gathers the SDK version
 * string, the package name, and the code and app versions from AppIdentity into the parameter map.
 * toJSON copies those four parameters into a flat JSON object under the same keys.
 */
package com.eltenix.core.data.metrics.simple;

import android.content.Context;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.udid.AppIdentity;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationInfo extends Metric {

    public ApplicationInfo(Context context) {
        super("ApplicationInfo", "ai");
        addParameter("sdkVersion", "1.4");
        addParameter("bundleId", context.getPackageName());
        addParameter("codeVersion", AppIdentity.getCodeVersion(context));
        addParameter("appVersion", AppIdentity.getAppVersion(context));
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put("sdkVersion", getParameter("sdkVersion"));
            result.put("appVersion", getParameter("appVersion"));
            result.put("codeVersion", getParameter("codeVersion"));
            result.put("bundleId", getParameter("bundleId"));
        } catch (JSONException e) {
            // A JSONException is only printed, so the caller receives whatever keys were put
            // before the failure.
            e.printStackTrace();
        }
        return result;
    }
}
