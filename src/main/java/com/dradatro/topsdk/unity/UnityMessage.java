/*
 * Builds one call into the Unity engine: put collects key-value pairs, send() turns them into a
 * JSON object with Gson, and send(String) hands any string to UnityPlayer.UnitySendMessage for
 * gameObject.methodName. When the engine's native library is not loaded that call throws
 * UnsatisfiedLinkError, which is caught and logged, so messages sent before Unity is up are lost.
 */
package com.dradatro.topsdk.unity;

import com.dradatro.topsdk.core.debug.TOPLog;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A message to a Unity game object: the object's method is called with one JSON string, through
 * UnityPlayer.UnitySendMessage.
 */
public class UnityMessage {

    private final String gameObject;
    private String methodName;
    /**
     * A HashMap, so key order in the JSON is not fixed, and putting a key twice keeps the last
     * value.
     */
    private Map<String, Serializable> params = new HashMap<>();

    /**
     * For messages whose method name is known only once the result is; set it with setMethodName
     * before sending.
     */
    public UnityMessage(String gameObject) {
        this.gameObject = gameObject;
    }

    public UnityMessage(String gameObject, String methodName) {
        this.gameObject = gameObject;
        this.methodName = methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    /**
     * Returns this for chaining, e.g. new UnityMessage(obj, name).put("uid", id).send().
     */
    public UnityMessage put(String key, Serializable value) {
        params.put(key, value);
        return this;
    }

    /**
     * Sends {"code":..,"message":..} together with any params put before.
     */
    public void sendError(int code, String message) {
        // These go into params, which is never cleared, so later sends from this object carry them
        // too.
        put("code", code);
        put("message", message);
        send();
    }

    /**
     * @param message error message json string, sent as given; params are ignored
     */
    public void sendError(String message) {
        send(message);
    }

    /**
     * Sends the params as a JSON object ("{}" when there are none).
     */
    public void send() {
        // Numbers stay JSON numbers: after put("code", 7) alone this sends {"code":7}.
        send(new Gson().toJson(params));
    }

    public void send(String message) {
        TOPLog.v("sending to Unity " + gameObject + "." + methodName + "(" + message + ")");
        try {
            UnityPlayer.UnitySendMessage(gameObject, methodName, message);
        } catch (UnsatisfiedLinkError e) {
            TOPLog.v("message not send, Unity not initialized");
        }
    }
}
