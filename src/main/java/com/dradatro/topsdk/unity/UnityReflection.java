/*
 * Reads UnityPlayer's static currentActivity by name through reflection; any failure on the way,
 * such as a missing class, a missing field or a value that is not an Activity, is logged and turns
 * into null, so callers must check for null.
 */
package com.dradatro.topsdk.unity;

import android.app.Activity;

import com.dradatro.topsdk.core.debug.TOPLog;

import java.lang.reflect.Field;

/**
 * Reaches the Unity engine only through reflection, so the engine is not a compile-time
 * dependency of the bridge.
 */
public class UnityReflection {

    private static final String UNITY_PLAYER_CLASS = "com.unity3d.player.UnityPlayer";
    private static final String ACTIVITY_FIELD = "currentActivity";

    /**
     * Reads UnityPlayer.currentActivity on every call, so a newly started game activity is seen.
     *
     * @return the engine's current activity, or null when Unity is absent or has none yet
     */
    public static Activity GetUnityActivity() {
        try {
            Class<?> unityPlayerClass = Class.forName(UNITY_PLAYER_CLASS);
            Field field = unityPlayerClass.getDeclaredField(ACTIVITY_FIELD);
            // getDeclaredField also finds non-public fields, and reading one without setAccessible
            // throws IllegalAccessException.
            field.setAccessible(true);
            // currentActivity is a static field, so the object passed to get is ignored.
            return (Activity) field.get(null);
        } catch (Exception e) {
            TOPLog.e("Unity activity not found: " + e);
            return null;
        }
    }
}
