/*
 * All methods write under the same tag.
 */
package com.dradatro.topsdk.core.debug;

import android.util.Log;

/**
 * SDK log, tag "TOPSdk". Errors are always written; the other levels only while debug is on.
 */
public class TOPLog {

    private static final String TAG = "TOPSdk";

    /**
     * false until setDebug(true), which TOPInitManager.setDebugEnabled calls, so by default only e
     * writes anything.
     */
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String msg) {
        if (debug) {
            // String.valueOf writes a null message as "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (debug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void v(String msg) {
        if (debug) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (debug) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
