/*
 * Gives the host game one object through which every SDK call passes: getInstance returns the
 * facade, and each method hands its arguments straight to a single TOPApiImpl kept in a static
 * field. Because that implementation belongs to the class and not to the facade, whatever state it
 * keeps, such as registered listeners or the login, is shared by every caller for the life of the
 * process. The facade adds no checks, threading or ordering of its own, so the preconditions and
 * timing of each call are exactly those of TOPApiImpl.
 */
package com.dradatro.topsdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dradatro.topsdk.api.bean.TOPChannelAgreementData;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.impl.TOPApiImpl;
import com.dradatro.topsdk.api.interfaces.TOPApi;
import com.dradatro.topsdk.api.listener.TOPBindCallback;
import com.dradatro.topsdk.core.bean.TOPPayParameters;
import com.dradatro.topsdk.core.bean.TOPPaymentData;
import com.dradatro.topsdk.core.bean.TOPRoleInfo;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.listener.TOPCallback;

import java.util.List;

/**
 * Public facade in which every method forwards its arguments unchanged to one static TOPApiImpl.
 * That implementation is created when the class loads and is shared however many times getInstance
 * is called.
 */
public class TOPApiManager implements TOPApi {

    /**
     * Written only inside getInstance and never reset, so every call after the first returns the
     * same facade.
     */
    private static TOPApiManager instance;
    /**
     * Created at class load, before getInstance runs; since it is static, even a second facade
     * would forward to this same object.
     */
    private static TOPApiImpl apiInstance = new TOPApiImpl();

    /**
     * Lazily creates the facade. The second null check inside the lock stops two threads that both
     * saw null from each creating an instance.
     */
    public static TOPApiManager getInstance() {
        // Unlocked fast path: once the facade exists, callers skip the lock entirely.
        if (instance == null) {
            synchronized (TOPApiManager.class) {
                if (instance == null) {
                    instance = new TOPApiManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void setDebugEnabled(boolean isDebug) {
        apiInstance.setDebugEnabled(isDebug);
    }

    @Override
    public String getSDKVersion() {
        return apiInstance.getSDKVersion();
    }

    @Override
    public String getChannel() {
        return apiInstance.getChannel();
    }

    @Override
    public void init(Context context, TOPCallback<Boolean> callback) {
        apiInstance.init(context, callback);
    }

    /**
     * Same as the first init but with an explicit appId; both report through a Boolean callback
     * rather than a return value.
     */
    @Override
    public void init(Context context, String appId, TOPCallback<Boolean> callback) {
        apiInstance.init(context, appId, callback);
    }

    @Override
    public String getLastSignedInToken(Context context) {
        // Synchronous, unlike most calls here: the value is returned directly for the given
        // context instead of through a callback.
        return apiInstance.getLastSignedInToken(context);
    }

    @Override
    public TOPUserInfo getLastSignedInUserData(Context context) {
        return apiInstance.getLastSignedInUserData(context);
    }

    @Override
    public void registerLoginCallback(TOPCallback<TOPUserInfo> callback) {
        // Unregistering takes no argument, so it cannot remove one login listener among several;
        // it acts on whatever the implementation keeps.
        apiInstance.registerLoginCallback(callback);
    }

    @Override
    public void unregisterLoginCallback() {
        apiInstance.unregisterLoginCallback();
    }

    @Override
    public void guestLogin(Activity activity) {
        // guestLogin, authorizationLogin and autoLogin take no callback of their own; the listener
        // given to registerLoginCallback is the way this API offers to learn their outcome.
        apiInstance.guestLogin(activity);
    }

    @Override
    public void authorizationLogin(Activity activity, PlatformTypeEnum pte) {
        apiInstance.authorizationLogin(activity, pte);
    }

    @Override
    public void autoLogin(Activity activity) {
        apiInstance.autoLogin(activity);
    }

    @Override
    public void registerLogoutCallback(TOPCallback<Boolean> callback) {
        apiInstance.registerLogoutCallback(callback);
    }

    @Override
    public void unregisterLogoutCallback() {
        apiInstance.unregisterLogoutCallback();
    }

    @Override
    public void logout(Activity activity) {
        // Like the login calls, this takes no callback; the API's way to learn the outcome is the
        // listener given to registerLogoutCallback.
        apiInstance.logout(activity);
    }

    @Override
    public void getUserInfo(TOPCallback<TOPUserInfo> callback) {
        apiInstance.getUserInfo(callback);
    }

    @Override
    public void getUserBindInfo(TOPCallback<List<String>> callback) {
        apiInstance.getUserBindInfo(callback);
    }

    @Override
    public void registerBindStatusCallback(TOPBindCallback callback) {
        apiInstance.registerBindStatusCallback(callback);
    }

    @Override
    public void unregisterBindStatusCallback() {
        apiInstance.unregisterBindStatusCallback();
    }

    @Override
    public void bindPlatform(Activity activity, PlatformTypeEnum pte) {
        // Bind and unbind report through the TOPBindCallback given to registerBindStatusCallback,
        // which receives the platform along with success or failure.
        apiInstance.bindPlatform(activity, pte);
    }

    @Override
    public void unbindPlatform(Activity activity, PlatformTypeEnum pte) {
        apiInstance.unbindPlatform(activity, pte);
    }

    @Override
    public void getChannelAgreement(TOPCallback<TOPChannelAgreementData> callback) {
        apiInstance.getChannelAgreement(callback);
    }

    @Override
    public void agreementChecked(String userId) {
        apiInstance.agreementChecked(userId);
    }

    @Override
    public void pay(Activity activity, TOPPayParameters parameters, TOPRoleInfo roleInfo, TOPCallback<TOPPaymentData> callback) {
        // Unlike login and bind, payment reports through the callback passed with this call.
        apiInstance.pay(activity, parameters, roleInfo, callback);
    }

    @Override
    public void querySkuDetailsOut(Activity activity, List<String> skuId, TOPCallback<String> callback) {
        apiInstance.querySkuDetailsOut(activity, skuId, callback);
    }

    @Override
    public void onEvent(String eventId, String eventTip, String eventData) {
        // The three strings go on unchanged; nothing here checks or parses eventData.
        apiInstance.onEvent(eventId, eventTip, eventData);
    }

    /**
     * Lifecycle hooks. The host activity passes each of its own callbacks here with the same
     * arguments, so the implementation sees events in the same order.
     */
    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        apiInstance.onCreate(context, savedInstanceState);
    }

    @Override
    public void onStart(Context context) {
        apiInstance.onStart(context);
    }

    @Override
    public void onResume(Context context) {
        apiInstance.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        apiInstance.onPause(context);
    }

    @Override
    public void onStop(Context context) {
        apiInstance.onStop(context);
    }

    @Override
    public void onRestart(Context context) {
        apiInstance.onRestart(context);
    }

    @Override
    public void onDestroy(Context context) {
        apiInstance.onDestroy(context);
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        apiInstance.onNewIntent(context, intent);
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Every request code is forwarded, including ones the game started for itself; nothing
        // here filters them.
        apiInstance.onActivityResult(context, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        apiInstance.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }
}
