/*
 * One static timeout, 0 until init runs. It is read through its getter wherever the network setup
 * needs it.
 */
package com.dradatro.topsdk.core.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network settings from assets/top_sdk_config.json. Filled by TOPInitManager during init.
 */
public class TOPStaticNetConfig {

    /**
     * 连接、读、写超时，单位毫秒
     */
    private static int androidConnectTimeout;

    /**
     * Reads androidConnectTimeout (ms). A missing key or a value of the wrong type throws.
     */
    public static void init(JSONObject settings) throws JSONException {
        // getInt throws when the key is missing; TOPInitManager reports that as init failure 7020.
        androidConnectTimeout = settings.getInt("androidConnectTimeout");
    }

    public static int getAndroidConnectTimeout() {
        return androidConnectTimeout;
    }
}
