/*
 * Turns login and pay steps into JSON entries and queues them on one TOPUploadQueue, which later
 * sends them in batches under the key "logs". Each entry carries a type of "login" or "pay" so the
 * two kinds can be told apart in one batch. Both builders end with putResult, which adds the
 * outcome and the timestamp.
 */
package com.dradatro.topsdk.core.util;

import com.dradatro.topsdk.core.bean.TOPError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login and pay log lines. Each call queues one entry; a timer uploads the queue to the backend
 * every 10 s once init has succeeded. destroyTimer stops it.
 */
public class TOPLogEventUtils {

    /**
     * This queue and its timer are separate from the analytics queue, so the two streams are
     * uploaded independently of each other.
     */
    private static final TOPUploadQueue queue = new TOPUploadQueue("https://api.example/log/v1/upload", "logs");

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
            // putResult throws the same JSONException, so a failure there lands in this catch, and
            // the entry is still queued with the fields set so far.
            putResult(entry, success, error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        queue.add(entry);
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
            // With org.json, a null value removes the key, so a null details, orderId or payType
            // is left out of the entry.
            entry.put("details", details);
            putResult(entry, success, error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        queue.add(entry);
    }

    public static void destroyTimer() {
        queue.destroyTimer();
    }

    private static void putResult(JSONObject entry, boolean success, TOPError error) throws JSONException {
        entry.put("success", success);
        // errorCode and errorMsg are added only when an error is given, so a successful entry
        // carries just success and time.
        if (error != null) {
            entry.put("errorCode", error.getCode());
            entry.put("errorMsg", error.getMessage());
        }
        // The time is when the entry was queued, in epoch milliseconds, which can be up to about
        // one upload period before it is sent.
        entry.put("time", System.currentTimeMillis());
    }
}
