/*
 * Singleton map from string keys to DataCallback, used to pass a Bundle from one SDK screen to
 * another without either screen holding a reference to the other. The receiver registers its
 * callback under a key and later removes it. The sender calls getCallback().callback(key, data),
 * which looks the key up at the moment of the call.
 */
package com.dradatro.topsdk.core.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Callbacks between SDK screens, kept by key: a screen registers a DataCallback under a key and
 * another screen calls it through getCallback().callback(key, data).
 */
public class TopCallbackManager {

    private static TopCallbackManager manager;

    /**
     * A HashMap with one callback per key; each callback stays strongly referenced until
     * removeCallback is called for its key.
     */
    private final Map<String, DataCallback> callbacks = new HashMap<>();

    /**
     * Calls the DataCallback registered under the key. A key with none registered is ignored.
     */
    private final KeyCallback keyCallback = new KeyCallback() {
        @Override
        public void callback(String key, Bundle data) {
            // The lookup happens on every call, so a callback registered after getCallback was
            // obtained is still found.
            DataCallback callback = callbacks.get(key);
            if (callback != null) {
                callback.callback(data);
            }
        }
    };

    public static TopCallbackManager getInstance() {
        if (manager == null) {
            synchronized (TopCallbackManager.class) {
                if (manager == null) {
                    manager = new TopCallbackManager();
                }
            }
        }
        return manager;
    }

    /**
     * Registers callback under key, replacing the one registered before.
     */
    public void registerCallback(String key, DataCallback callback) {
        callbacks.put(key, callback);
    }

    public void removeCallback(String key) {
        callbacks.remove(key);
    }

    public KeyCallback getCallback() {
        return keyCallback;
    }

    /**
     * 按key注册的回调
     */
    public interface DataCallback {
        void callback(Bundle data);
    }

    /**
     * 按key调用已注册的回调
     */
    public interface KeyCallback {
        void callback(String key, Bundle data);
    }
}
