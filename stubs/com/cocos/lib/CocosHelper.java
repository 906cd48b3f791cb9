// Stand-in for the Cocos engine's CocosHelper (com.cocos.lib): holds the game's activity and runs
// work posted to the game thread.
package com.cocos.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The SDK reaches this class by reflection: the static field sActivity and runOnGameThread.
 */
public class CocosHelper {
    /**
     * Set by CocosActivity.onCreate.
     */
    static Activity sActivity;

    /**
     * The stand-in's game thread is the main looper: the work runs when the main looper is idled.
     */
    public static void runOnGameThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
