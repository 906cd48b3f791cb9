/*
 * Builds the SDK's analytic events and sends them either to a TOPUploadQueue for the backend or to
 * TOPData's channels. loginEvent() and the String finishPayEvent only queue, loginEvent(String)
 * and the double finishPayEvent only reach the channels, and signupEvent does both. Every queued
 * event passes through add, which stamps it with Constants.uid and the current time.
 */
package com.dradatro.topsdk.core.util;

import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.data.TOPData;
import com.dradatro.topsdk.data.analytics.TOPPurchaseData;
import com.dradatro.topsdk.data.common.BasicConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's own analytic events (login, signup, paid order). Each is queued and a timer uploads
 * the queue to the backend every 10 s once init has succeeded; login, signup and
 * purchase also go to TOPData (AppsFlyer, Facebook, Firebase). destroyTimer stops the timer.
 */
public class TOPAnalyticEventUtils {

    /**
     * One queue for every event of this class; the first add starts its upload timer.
     */
    private static final TOPUploadQueue queue = new TOPUploadQueue("https://api.example/log/v1/analytics", "events");

    /**
     * A user logged in: the analytics user id follows Constants.uid and the heartbeat starts.
     */
    public static void loginEvent() {
        // The uid is copied before anything else so the channels, which read BasicConstants.uid,
        // already have this user. Each login also restarts the heartbeat.
        BasicConstants.uid = Constants.uid;
        TOPHeartbeatEventUtils.start();
        JSONObject event = new JSONObject();
        try {
            event.put("event", "login");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        add(event);
    }

    /**
     * The login method, e.g. "GUEST" or "EMAIL", for the analytics channels.
     */
    public static void loginEvent(String loginType) {
        TOPData.getInstance().loginEvent(loginType);
    }

    public static void signupEvent(String signupType) {
        TOPData.getInstance().signupEvent(signupType);
        JSONObject event = new JSONObject();
        try {
            event.put("event", "signup");
            event.put("method", signupType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        add(event);
    }

    /**
     * A paid order, for the backend: product, price (two decimals) and currency.
     */
    public static void finishPayEvent(String productId, String price, String currency) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", "finishPay");
            event.put("productId", productId);
            event.put("price", price);
            event.put("currency", currency);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        add(event);
    }

    /**
     * A paid order, for the analytics channels; the Play order id is the receipt id.
     */
    public static void finishPayEvent(double price, String currency, int quantity, String productId, String orderId,
                                      String channelOrderId) {
        // The channel order id becomes the receipt id, the constructor's last argument.
        TOPData.getInstance().purchaseEvent(new TOPPurchaseData(price, currency, quantity, productId, orderId, channelOrderId));
    }

    public static void destroyTimer() {
        queue.destroyTimer();
    }

    /**
     * Queues the event with the user and time.
     */
    private static void add(JSONObject event) {
        try {
            // The uid is read when the event is queued, so a later login does not relabel events
            // already waiting in the queue.
            event.put("uid", Constants.uid);
            event.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        queue.add(event);
    }
}
