package com.dradatro.topsdk.core.error;

import android.text.TextUtils;

import com.dradatro.topsdk.core.bean.TOPBaseResults;
import com.dradatro.topsdk.core.bean.TOPError;
import com.google.gson.Gson;
import com.zorro.networking.error.ANError;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the errors the SDK reports: from its own codes, from a server reply and from a failed
 * request.
 */
public class TOPErrorUtils {

    private static final int NETWORK_ERROR = 7404;

    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        // 支付
        MESSAGES.put(7001, "Payment parameters are missing");
        MESSAGES.put(7002, "No payment method is configured");
        MESSAGES.put(7003, "The configured payment method is not available");
        MESSAGES.put(7004, "The payment service is not initialized");
        MESSAGES.put(7005, "The product was not found in the store");
        MESSAGES.put(7007, "Billing is not supported on this device");
        MESSAGES.put(7008, "The billing service is disconnected");
        MESSAGES.put(7009, "The user cancelled the purchase");
        MESSAGES.put(7010, "The billing service is unavailable");
        MESSAGES.put(7011, "Billing is unavailable, please check that Google Play is set up");
        MESSAGES.put(7012, "The product is not available for purchase");
        MESSAGES.put(7013, "Billing developer error");
        MESSAGES.put(7014, "The purchase failed");
        MESSAGES.put(7016, "The product is not owned");
        MESSAGES.put(7017, "No active screen to show the purchase");
        MESSAGES.put(7018, "The purchase returned no items");
        MESSAGES.put(7019, "A payment is already in progress");
        MESSAGES.put(7020, "SDK init failed: settings missing or invalid");
        MESSAGES.put(7027, "Unknown error");
        // 登录与账号
        MESSAGES.put(7200, "Not logged in");
        MESSAGES.put(7201, "The login platform is missing");
        MESSAGES.put(7202, "The login request is missing");
        MESSAGES.put(7203, "The user cancelled the authorization");
        MESSAGES.put(7204, "The authorization failed");
        MESSAGES.put(7205, "The login platform is not enabled");
        MESSAGES.put(7206, "The user closed the login");
        MESSAGES.put(7207, "The login platform could not be loaded");
        MESSAGES.put(7209, "The login screen is no longer available");
        MESSAGES.put(7210, "No authorized platform account");
        MESSAGES.put(7211, "The SDK is not initialized, please call init first");
        MESSAGES.put(7212, "The logout was cancelled");
        MESSAGES.put(7300, "Local database error");
        MESSAGES.put(NETWORK_ERROR, "Network error, please try again");
        MESSAGES.put(7777, "The user closed the email login");
        MESSAGES.put(70010, "The product id list is empty");
        MESSAGES.put(70050, "The product query failed");
        // 服务端 (4006 and 4009 are filled with the platform's display name)
        MESSAGES.put(4006, "This %s account is already bound to another user");
        MESSAGES.put(4009, "You have already bound a %s account");
        MESSAGES.put(4011, "Your login has expired, please log in again");
        MESSAGES.put(6003, "Guest accounts cannot pay, please bind an account first");
    }

    /**
     * A code without a message of its own (for example a store's response code) gets a generic
     * message that names it.
     */
    public static TOPError getTopError(int code) {
        String message = MESSAGES.get(code);
        if (message == null) {
            message = "Unknown error, code " + code;
        }
        return new TOPError(code, message);
    }

    /**
     * The server's code and message; the local message of that code when the server sent none.
     */
    public static TOPError getTopError(TOPBaseResults results) {
        if (TextUtils.isEmpty(results.msg)) {
            return getTopError(results.code);
        }
        return new TOPError(results.code, results.msg);
    }

    /**
     * A failed request: the server's {code,msg} when its body carries one, else a network error.
     */
    public static TOPError getTopError(ANError error) {
        String body = error.getErrorBody();
        if (!TextUtils.isEmpty(body)) {
            try {
                TOPBaseResults results = new Gson().fromJson(body, TOPBaseResults.class);
                if (results != null && results.code != 0) {
                    return getTopError(results);
                }
            } catch (Exception ignore) {
                // not a server reply, e.g. an HTML error page
            }
        }
        return getTopError(NETWORK_ERROR);
    }
}
