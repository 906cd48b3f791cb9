package com.dradatro.topsdk.core.util;

import com.dradatro.topsdk.core.TOPInitManager;
import com.dradatro.topsdk.core.bean.TOPBaseResults;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.data.TOPData;
import com.dradatro.topsdk.data.analytics.TOPPurchaseData;
import com.dradatro.topsdk.data.common.BasicConstants;
import com.zorro.networking.AndroidNetworking;
import com.zorro.networking.error.ANError;
import com.zorro.networking.interfaces.ParsedRequestListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's own analytic events (login, signup, paid order). Each is queued and a timer uploads
 * the queue to the backend every UPLOAD_PERIOD ms once init has succeeded; login, signup and
 * purchase also go to TOPData (AppsFlyer, Facebook, Firebase). destroyTimer stops the timer.
 */
public class TOPAnalyticEventUtils {

    private static final String UPLOAD_URL = "https://api.example/log/v1/analytics";
    private static final long UPLOAD_PERIOD = 10000;

    private static final Object lock = new Object();
    private static JSONArray queue = new JSONArray();
    private static Timer timer;

    /**
     * A user logged in: the analytics user id follows Constants.uid and the heartbeat starts.
     */
    public static void loginEvent() {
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
        TOPData.getInstance().purchaseEvent(new TOPPurchaseData(price, currency, quantity, productId, orderId, channelOrderId));
    }

    public static void destroyTimer() {
        synchronized (lock) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Queues the event with the user and time, and starts the upload timer if it is not running.
     */
    private static void add(JSONObject event) {
        try {
            event.put("uid", Constants.uid);
            event.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        synchronized (lock) {
            queue.put(event);
            if (timer == null) {
                timer = new Timer("TOPAnalyticEvent", true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        upload();
                    }
                }, UPLOAD_PERIOD, UPLOAD_PERIOD);
            }
        }
    }

    /**
     * Sends the queued events in one request. Events wait while init has not succeeded.
     */
    private static void upload() {
        if (!TOPInitManager.getInstance().isInitSuccess()) {
            return;
        }
        JSONArray events;
        synchronized (lock) {
            if (queue.length() == 0) {
                return;
            }
            events = queue;
            queue = new JSONArray();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("traceId", Constants.traceId);
            json.put("channelType", Constants.channelId);
            json.put("appId", Constants.appId);
            json.put("events", events);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final int count = events.length();
        AndroidNetworking.post(UPLOAD_URL)
                .addJSONObjectBody(json)
                .build().getAsObject(TOPBaseResults.class, new ParsedRequestListener<TOPBaseResults>() {
            @Override
            public void onResponse(TOPBaseResults response) {
                TOPLog.d("upload " + count + " analytic events: " + response.code);
            }

            @Override
            public void onError(ANError error) {
                TOPLog.d("upload analytic events failed " + error.getMessage());
            }
        });
    }
}
