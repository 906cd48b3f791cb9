// Stand-in for the AppsFlyer SDK's AppsFlyerLib (com.appsflyer): each event is written with its
// parameters to android.util.Log, tag "AppsFlyer".
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Log lines (level INFO): "setCustomerUserId &lt;id&gt;" and
 * "&lt;event&gt; {param=value, …} customerUserId=&lt;id&gt;", parameters sorted by name. Events are
 * written whether start has run or not; the dev key, the Android id and the debug switch are not
 * used.
 */
public final class AppsFlyerLib {
    public static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private volatile String customerUserId;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean enabled) {
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        return this;
    }

    public void setAndroidIdData(String androidId) {
    }

    /**
     * Starts no session and sends nothing, unlike AppsFlyer's start.
     */
    public void start(Context context) {
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.i(TAG, "setCustomerUserId " + id);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        TreeMap<String, Object> params = new TreeMap<>();
        if (eventValues != null) {
            params.putAll(eventValues);
        }
        // Nothing leaves the device, unlike AppsFlyer, which sends each event to its servers.
        Log.i(TAG, eventName + " " + params + " customerUserId=" + customerUserId);
    }
}
