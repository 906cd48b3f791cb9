// Stand-in for Firebase Analytics' FirebaseAnalytics (com.google.firebase.analytics): each event is
// written with its parameters to android.util.Log, tag "FirebaseAnalytics". Param and Event values
// are readable names of the stand-in's own.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Log lines (level INFO): "setUserId &lt;id&gt;" and "&lt;event&gt; {param=value, …} userId=&lt;id&gt;",
 * parameters sorted by name; a Bundle array (items) is written as a list of such maps.
 */
public final class FirebaseAnalytics {
    public static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private volatile String userId;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        // The context is ignored, and the same instance is always returned.
        return INSTANCE;
    }

    public void setUserId(String id) {
        userId = id;
        Log.i(TAG, "setUserId " + id);
    }

    public void logEvent(String name, Bundle params) {
        // This stub only writes a log line: nothing is uploaded and names go unchecked, whereas
        // the real logEvent drops events with invalid names.
        Log.i(TAG, name + " " + toMap(params) + " userId=" + userId);
    }

    private static TreeMap<String, Object> toMap(Bundle bundle) {
        TreeMap<String, Object> map = new TreeMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof Bundle[]) {
                    List<Object> items = new ArrayList<>();
                    for (Bundle item : (Bundle[]) value) {
                        items.add(toMap(item));
                    }
                    value = items;
                }
                map.put(key, value);
            }
        }
        return map;
    }

    public static final class Param {
        public static final String METHOD = "method";
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String QUANTITY = "quantity";
        public static final String ITEMS = "items";
        public static final String SUCCESS = "success";
        public static final String LEVEL = "level";
        public static final String LEVEL_NAME = "level_name";
        public static final String CHARACTER = "character";
        public static final String ACHIEVEMENT_ID = "achievement_id";
        public static final String CONTENT_TYPE = "content_type";
        public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";

        private Param() {
        }
    }

    public static final class Event {
        public static final String LOGIN = "login";
        public static final String SIGN_UP = "sign_up";
        public static final String PURCHASE = "purchase";
        public static final String TUTORIAL_BEGIN = "tutorial_begin";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String LEVEL_UP = "level_up";
        public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";
        public static final String SHARE = "share";
        public static final String EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
        public static final String LEVEL_START = "level_start";
        public static final String LEVEL_END = "level_end";

        private Event() {
        }
    }
}
