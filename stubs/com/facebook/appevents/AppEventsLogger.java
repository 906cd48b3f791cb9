// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents): each event is written
// with its parameters to android.util.Log, tag "FacebookAppEvents".
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeMap;

/**
 * Log lines (level INFO): "setUserID &lt;id&gt;" and
 * "&lt;event&gt; [valueToSum=&lt;v&gt;] {param=value, …} userID=&lt;id&gt;", parameters sorted by name.
 * A purchase is the event "fb_purchase" with the amount as valueToSum and the currency as
 * parameter "fb_currency".
 */
public final class AppEventsLogger {
    public static final String TAG = "FacebookAppEvents";
    private static volatile String userID;

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        // The context is ignored here, while the SDK uses it to find the application and its app
        // ID.
        return new AppEventsLogger();
    }

    public static void setUserID(String id) {
        userID = id;
        Log.i(TAG, "setUserID " + id);
    }

    public void logEvent(String eventName) {
        write(eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        write(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        write(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle withCurrency = parameters != null ? new Bundle(parameters) : new Bundle();
        withCurrency.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        // This stub names the event "fb_purchase", whereas the SDK logs purchases as
        // "fb_mobile_purchase".
        write("fb_purchase", purchaseAmount.doubleValue(), withCurrency);
    }

    private static void write(String eventName, Double valueToSum, Bundle parameters) {
        TreeMap<String, Object> params = new TreeMap<>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                params.put(key, parameters.get(key));
            }
        }
        Log.i(TAG, eventName + (valueToSum != null ? " valueToSum=" + valueToSum : "") + " " + params + " userID=" + userID);
    }
}
