/*
 * Keeps four callback registries, each a static map from request code to one callback, so
 * registrations live as long as the process and are shared by every caller. Registering under a
 * used code replaces the earlier callback, unregistering drops only that code, and a get on an
 * unknown code returns null, which callers must handle. HashMap accepts null values, so a callback
 * registered as null reads back the same as none.
 */
package com.dradatro.topsdk.api.manager;

import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.listener.TOPBindCallback;
import com.dradatro.topsdk.core.listener.TOPCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the registered login, logout, bind status and user-center-close callbacks, one per request
 * code. The API layer keys its own listeners by {@link RequestCodeOffset}; the sdk layer keys the
 * game's callbacks by CallbackRequestCode, so the two never replace each other.
 */
public class TOPCallbackManager {

    private static final Map<Integer, TOPCallback<TOPUserInfo>> loginCallbacks = new HashMap<>();
    private static final Map<Integer, TOPCallback<Boolean>> logoutCallbacks = new HashMap<>();
    private static final Map<Integer, TOPBindCallback> bindStatusCallbacks = new HashMap<>();
    private static final Map<Integer, TOPCallback<Boolean>> userCenterCloseCallbacks = new HashMap<>();

    /**
     * Request codes of the API layer. They start at a base far above the sdk layer's codes
     * (1120-1123), so a code from here is never one of those.
     */
    public enum RequestCodeOffset {
        Login(0),
        Logout(1),
        BindStatus(2);

        /**
         * Base added to every offset; a new entry needs an offset of its own, or two kinds would
         * share a code and overwrite each other's callbacks.
         */
        private static final int BASE_REQUEST_CODE = 0xA000;

        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        /**
         * For example Login gives 0xA000, Logout 0xA001 and BindStatus 0xA002.
         */
        public int toRequestCode() {
            return BASE_REQUEST_CODE + offset;
        }
    }

    /*------------------------------登录------------------------------*/

    public static void registerLoginCallback(int requestCode, TOPCallback<TOPUserInfo> callback) {
        // put replaces any callback already held under this code without notice.
        loginCallbacks.put(requestCode, callback);
    }

    public static void unregisterLoginCallback(int requestCode) {
        // Removing a code that was never registered does nothing.
        loginCallbacks.remove(requestCode);
    }

    /**
     * @return the callback registered under requestCode, or null
     */
    public static TOPCallback<TOPUserInfo> getLoginCallback(int requestCode) {
        return loginCallbacks.get(requestCode);
    }

    /*------------------------------退出登录------------------------------*/

    public static void registerLogoutCallback(int requestCode, TOPCallback<Boolean> callback) {
        logoutCallbacks.put(requestCode, callback);
    }

    public static void unregisterLogoutCallback(int requestCode) {
        logoutCallbacks.remove(requestCode);
    }

    /**
     * Returns null when no logout listener is registered under the code.
     */
    public static TOPCallback<Boolean> getLogoutCallback(int requestCode) {
        return logoutCallbacks.get(requestCode);
    }

    /*------------------------------绑定状态------------------------------*/

    public static void registerBindStatusCallback(int requestCode, TOPBindCallback callback) {
        bindStatusCallbacks.put(requestCode, callback);
    }

    public static void unregisterBindStatusCallback(int requestCode) {
        bindStatusCallbacks.remove(requestCode);
    }

    public static TOPBindCallback getBindStatusCallback(int requestCode) {
        return bindStatusCallbacks.get(requestCode);
    }

    /*------------------------------关闭账号中心------------------------------*/

    public static void registerUserCenterCloseCallback(int requestCode, TOPCallback<Boolean> callback) {
        // RequestCodeOffset has no entry for this registry, so only callers that bring their own
        // codes use it.
        userCenterCloseCallbacks.put(requestCode, callback);
    }

    public static void unregisterUserCenterCloseCallback(int requestCode) {
        userCenterCloseCallbacks.remove(requestCode);
    }

    public static TOPCallback<Boolean> getUserCenterCloseCallback(int requestCode) {
        return userCenterCloseCallbacks.get(requestCode);
    }
}
