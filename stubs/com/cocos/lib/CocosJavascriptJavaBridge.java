// Stand-in for the Cocos engine's CocosJavascriptJavaBridge (com.cocos.lib): prints and keeps every
// script the SDK hands to the game.
package com.cocos.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Each evalString is printed as "evalString &lt;script&gt;" to System.out and to android.util.Log
 * (tag "Cocos") and kept until {@link #clearEvaluated()}.
 */
public class CocosJavascriptJavaBridge {
    private static final List<String> EVALUATED = new ArrayList<>();

    public static void evalString(String script) {
        // Runs no script, unlike Cocos, whose evalString hands it to the JavaScript engine.
        String line = "evalString " + script;
        System.out.println(line);
        Log.i("Cocos", line);
        synchronized (EVALUATED) {
            EVALUATED.add(script);
        }
    }

    /**
     * The scripts evaluated so far, oldest first.
     */
    public static List<String> getEvaluated() {
        synchronized (EVALUATED) {
            return new ArrayList<>(EVALUATED);
        }
    }

    public static void clearEvaluated() {
        synchronized (EVALUATED) {
            EVALUATED.clear();
        }
    }
}
