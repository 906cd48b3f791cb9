package com.dradatro.topsdk.core.util;

import com.dradatro.topsdk.core.TOPInitManager;
import com.dradatro.topsdk.core.bean.TOPBaseResults;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.zorro.networking.AndroidNetworking;
import com.zorro.networking.error.ANError;
import com.zorro.networking.interfaces.ParsedRequestListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login and pay log lines. Each call queues one entry; a timer uploads the queue to the backend
 * every UPLOAD_PERIOD ms once init has succeeded. destroyTimer stops it.
 */
public class TOPLogEventUtils {

    private static final String UPLOAD_URL = "https://api.example/log/v1/upload";
    private static final long UPLOAD_PERIOD = 10000;

    private static final Object lock = new Object();
    private static JSONArray queue = new JSONArray();
    private static Timer timer;

    /**
     * @param action   the step that ended, e.g. "login" or "close"
     * @param job      the stage, e.g. "loginApiResult" or "finishLogin"
     * @param platform the login type, e.g. "GUEST"
     * @param key      ties the line to one attempt (a random id or Constants.traceId)
     * @param elapsed  ms the step took, 0 when not measured
     * @param error    the failure, null on success
     */
    public static void uploadLoginLog(String action, String job, String platform, String key, long elapsed,
                                      boolean success, TOPError error) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("type", "login");
            entry.put("action", action);
            entry.put("job", job);
            entry.put("platform", platform);
            entry.put("key", key);
            entry.put("elapsed", elapsed);
            putResult(entry, success, error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        add(entry);
    }

    /**
     * @param method    the step that ended, e.g. "serverAcknowledge"
     * @param job       the stage, e.g. "startPay" or "verifyResult"
     * @param payType   the pay channel, empty when not known
     * @param key       ties the line to one attempt
     * @param orderId   the server order, empty before there is one
     * @param productId the product (or products) concerned
     * @param elapsed   ms the step took, 0 when not measured
     * @param error     the failure, null on success
     * @param details   extra text, e.g. the purchase JSON on a failed acknowledge
     */
    public static void uploadPayLog(String method, String job, String payType, String key, String orderId,
                                    String productId, long elapsed, boolean success, TOPError error, String details) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("type", "pay");
            entry.put("action", method);
            entry.put("job", job);
            entry.put("payType", payType);
            entry.put("key", key);
            entry.put("orderId", orderId);
            entry.put("productId", productId);
            entry.put("elapsed", elapsed);
            entry.put("details", details);
            putResult(entry, success, error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        add(entry);
    }

    public static void destroyTimer() {
        synchronized (lock) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    private static void putResult(JSONObject entry, boolean success, TOPError error) throws JSONException {
        entry.put("success", success);
        if (error != null) {
            entry.put("errorCode", error.getCode());
            entry.put("errorMsg", error.getMessage());
        }
        entry.put("time", System.currentTimeMillis());
    }

    /**
     * Queues the entry and starts the upload timer if it is not running.
     */
    private static void add(JSONObject entry) {
        synchronized (lock) {
            queue.put(entry);
            if (timer == null) {
                timer = new Timer("TOPLogEvent", true);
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
     * Sends the queued entries in one request. Entries wait while init has not succeeded.
     */
    private static void upload() {
        if (!TOPInitManager.getInstance().isInitSuccess()) {
            return;
        }
        JSONArray logs;
        synchronized (lock) {
            if (queue.length() == 0) {
                return;
            }
            logs = queue;
            queue = new JSONArray();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("traceId", Constants.traceId);
            json.put("channelType", Constants.channelId);
            json.put("appId", Constants.appId);
            json.put("uid", Constants.uid);
            json.put("logs", logs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final int count = logs.length();
        AndroidNetworking.post(UPLOAD_URL)
                .addJSONObjectBody(json)
                .build().getAsObject(TOPBaseResults.class, new ParsedRequestListener<TOPBaseResults>() {
            @Override
            public void onResponse(TOPBaseResults response) {
                TOPLog.d("upload " + count + " log entries: " + response.code);
            }

            @Override
            public void onError(ANError error) {
                TOPLog.d("upload log entries failed " + error.getMessage());
            }
        });
    }
}
