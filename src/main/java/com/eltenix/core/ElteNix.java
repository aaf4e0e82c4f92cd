/*
 * Static entry points to the analytics SDK, each forwarding to the SDKClient singleton. init must
 * run first, because adding metrics and reading the level use the state init loads. startSession
 * and endSession mark the bounds of a session. The metric calls build one Metric each and pass it
 * to add, so a metric made after levelUp carries the new level.
 */
package com.eltenix.core;

import android.content.Context;

import com.eltenix.core.data.consts.EndSessionEvent;
import com.eltenix.core.data.consts.SocialNetwork;
import com.eltenix.core.data.consts.StartSessionEvent;
import com.eltenix.core.data.consts.TutorialState;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventMetric;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.core.data.metrics.simple.RealPaymentMetric;
import com.eltenix.core.data.metrics.simple.SocialConnectMetric;
import com.eltenix.core.data.metrics.simple.SocialPostMetric;
import com.eltenix.core.data.metrics.simple.TutorialMetric;
import com.eltenix.core.logic.SDKClient;

// The SDK's public calls; each records its metric in the current batch at the player's level.
public class ElteNix {
    /**
     * Calling it again also starts a new empty batch and clears the loaded server settings.
     */
    public static void init(Context context, String appKey, String secretKey) {
        SDKClient.getInstance().init(context, appKey, secretKey);
    }

    public static void startSession(StartSessionEvent reason) {
        SDKClient.getInstance().startSession(reason);
    }

    public static void endSession(EndSessionEvent reason) {
        SDKClient.getInstance().endSession(reason);
    }

    /**
     * Each call makes a CustomEventMetric holding one entry under eventName.
     */
    public static void customEvent(String eventName, CustomEventParams params) {
        add(new CustomEventMetric(eventName, params));
    }

    public static void levelUp(int level) {
        // Unlike the metric calls, this changes the stored level, records it in the batch and may
        // send a full batch.
        SDKClient.getInstance().levelUp(level);
    }

    public static void socialNetworkConnect(SocialNetwork network) {
        add(new SocialConnectMetric(network));
    }

    public static void socialNetworkPost(SocialNetwork network, String action) {
        add(new SocialPostMetric(network, action));
    }

    public static void tutorialCompleted(TutorialState state) {
        add(new TutorialMetric(state));
    }

    // Reported once per order id
    public static void realPayment(String orderId, float price, String sku, String currencyCode) {
        // When checkAndAddUniqueKey returns true the id is already known, and the payment is not
        // added.
        if (!SDKClient.getInstance().checkAndAddUniqueKey(orderId))
            add(new RealPaymentMetric(orderId, price, sku, currencyCode));
    }

    private static void add(Metric metric) {
        SDKClient client = SDKClient.getInstance();
        // The level is the one held when the metric is added, not when the event happened.
        client.addMetric(client.getLevel(), metric);
    }
}
