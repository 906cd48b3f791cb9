/*
 * Keeps one handler per platform type for this instance. doOauthVerify and deleteOauth both go
 * through prepareHandler, which reports onStart, checks that the platform is enabled, and builds
 * the handler by reflection on first use. It then hands the handler the current activity. Failures
 * end in onError and the action is skipped. Activity results and new intents are routed only to
 * handlers already created here, and release reaches every cached handler.
 */
package com.dradatro.topsdk.core.authorize;

import android.app.Activity;
import android.content.Intent;

import com.dradatro.topsdk.core.config.TOPPlatformConfig;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.handler.TOPSSOHandler;
import com.dradatro.topsdk.core.listener.TOPAuthListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Third-party authorization for one activity. The handler of each enabled platform is created by
 * its class name on first use and kept; every authorize or delete call runs its onCreate with the
 * calling activity again, and an activity result goes to the handler whose request code it is.
 */
public class TOPAuthorizeApi {

    /**
     * 平台未开启
     */
    private static final int PLATFORM_NOT_ENABLED_CODE = 7205;

    /**
     * 平台的登录处理类无法创建
     */
    private static final int HANDLER_NOT_LOADED_CODE = 7207;

    /**
     * Holds only handlers that were built successfully. It is a HashMap, so the order in which
     * onActivityResult and release visit handlers is not fixed.
     */
    private final Map<PlatformTypeEnum, TOPSSOHandler> handlers = new HashMap<>();

    private TOPAuthorizeApi() {
    }

    /**
     * One instance per activity, made in its onCreate.
     */
    public static TOPAuthorizeApi get(Activity activity) {
        // Every call returns a new instance with an empty handler map; nothing is remembered per
        // activity here.
        return new TOPAuthorizeApi();
    }

    /**
     * 请求授权
     */
    public void doOauthVerify(Activity activity, PlatformTypeEnum platformType, TOPAuthListener listener) {
        // prepareHandler returns null only after the listener has been told the error, so nothing
        // more is needed on that path.
        TOPSSOHandler handler = prepareHandler(activity, platformType, listener);
        if (handler != null) {
            handler.authorize(listener);
        }
    }

    /**
     * 删除授权
     */
    public void deleteOauth(Activity activity, PlatformTypeEnum platformType, TOPAuthListener listener) {
        TOPSSOHandler handler = prepareHandler(activity, platformType, listener);
        if (handler != null) {
            handler.deleteAuth(listener);
        }
    }

    /**
     * Returns the platform's handler set up for the activity, or reports the error to the
     * listener and returns null: 7205 when the platform is not enabled, 7207 when its handler
     * cannot be created.
     */
    private TOPSSOHandler prepareHandler(Activity activity, PlatformTypeEnum platformType, TOPAuthListener listener) {
        if (listener != null) {
            // onStart fires before any check, so a failing call gives the listener onStart and
            // then onError.
            listener.onStart(platformType);
        }
        // Null for a type that was not in the auth list at init, and for every type before init
        // has run.
        TOPPlatformConfig.Platform platform = TOPPlatformConfig.getPlatform(platformType);
        if (platform == null) {
            TOPLog.e("platform " + platformType + " is not enabled");
            failed(listener, platformType, PLATFORM_NOT_ENABLED_CODE);
            return null;
        }
        TOPSSOHandler handler = handlers.get(platformType);
        if (handler == null) {
            try {
                // The class needs a no-argument constructor and must be a TOPSSOHandler; otherwise
                // the cast or the constructor throws and the catch reports 7207. Failures are not
                // cached, so the next call tries again.
                handler = (TOPSSOHandler) Class.forName(platform.getClassName()).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                TOPLog.e("cannot create " + platform.getClassName() + ": " + e);
                failed(listener, platformType, HANDLER_NOT_LOADED_CODE);
                return null;
            }
            handlers.put(platformType, handler);
        }
        // Runs on cached handlers too, so each call hands the handler the activity that is calling
        // now.
        handler.onCreate(activity, platform);
        return handler;
    }

    private void failed(TOPAuthListener listener, PlatformTypeEnum platformType, int code) {
        if (listener != null) {
            listener.onError(platformType, 0, TOPErrorUtils.getTopError(code));
        }
    }

    /**
     * 授权是否已被用户取消；没有用过的平台返回 false
     */
    public boolean isAuthorizeCancel(Activity activity, PlatformTypeEnum platformType) {
        // Looks only in this instance's cache, so a platform never prepared here gives false.
        TOPSSOHandler handler = handlers.get(platformType);
        return handler != null && handler.isAuthorizeCancel();
    }

    /**
     * 转发Activity的onActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every handler whose request code matches gets the result; a code that no handler owns is
        // dropped.
        for (TOPSSOHandler handler : handlers.values()) {
            if (handler.getRequestCode() == requestCode) {
                handler.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 转发Activity的onNewIntent
     */
    public void onNewIntent(Activity activity, PlatformTypeEnum platformType, Intent intent) {
        TOPSSOHandler handler = handlers.get(platformType);
        if (handler != null) {
            handler.onNewIntent(intent);
        }
    }

    /**
     * 释放所有处理类持有的对象
     */
    public void release() {
        // Handlers stay in the map afterwards; a later authorize reuses them and runs onCreate on
        // them again.
        for (TOPSSOHandler handler : handlers.values()) {
            handler.release();
        }
    }
}
