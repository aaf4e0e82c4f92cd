/*
 * A real-money purchase under code "rp", with every field written to JSON in toJSON.
 */
package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealPaymentMetric extends Metric {
    public RealPaymentMetric(String orderId, float price, String sku, String currencyCode) {
        super("Real Payment", "rp");

        // Taken at construction, so it marks when the payment was reported, not when the order was
        // made.
        addParameter("timestamp", SystemUtils.currentTimestamp());
        addParameter("orderId", orderId);
        addParameter("price", price);
        addParameter("sku", sku);
        addParameter("currencyCode", currencyCode);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            // put with a null value removes the key in org.json, so a null field is simply missing
            // from the output.
            result.put("timestamp", getParameter("timestamp"));
            result.put("orderId", getParameter("orderId"));
            result.put("price", getParameter("price"));
            result.put("sku", getParameter("sku"));
            result.put("currencyCode", getParameter("currencyCode"));
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
        return result;
    }
}
