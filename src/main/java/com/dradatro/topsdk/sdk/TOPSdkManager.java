/*
 * Public entry point of the SDK; each interface method forwards its arguments unchanged to one
 * TOPSdkImpl. getInstance creates the facade lazily, while the implementation is created when the
 * class loads. As a result, every facade instance reaches the same implementation state. Login,
 * logout, binding and user-center actions take no callback. Their results return through callbacks
 * set by the matching register methods. pay, sku queries and info lookups take their callback
 * directly.
 */
package com.dradatro.topsdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.listener.TOPBindCallback;
import com.dradatro.topsdk.core.bean.TOPPayParameters;
import com.dradatro.topsdk.core.bean.TOPPaymentData;
import com.dradatro.topsdk.core.bean.TOPRoleInfo;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.sdk.impl.TOPSdkImpl;
import com.dradatro.topsdk.sdk.interfaces.TOPSdk;
import com.dradatro.topsdk.sdk.room.TOPAgreementDao;

import java.util.List;

public class TOPSdkManager implements TOPSdk {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static TOPSdkManager instance;
    /**
     * Static and created eagerly, so it exists before getInstance runs and is the single object
     * all calls forward to.
     */
    private static TOPSdkImpl sdkInstance = new TOPSdkImpl();

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * creating a facade.
     */
    public static TOPSdkManager getInstance() {
        if (instance == null) {
            synchronized (TOPSdkManager.class) {
                if (instance == null) {
                    instance = new TOPSdkManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void setDebugEnabled(boolean isEnabled) {
        sdkInstance.setDebugEnabled(isEnabled);
    }

    @Override
    public String getSDKVersion() {
        return sdkInstance.getSDKVersion();
    }

    /**
     * Both init overloads report through a Boolean callback; the second also passes an explicit
     * app ID.
     */
    @Override
    public void init(Context context, TOPCallback<Boolean> callback) {
        sdkInstance.init(context, callback);
    }

    @Override
    public void init(Context context, String appId, TOPCallback<Boolean> callback) {
        sdkInstance.init(context, appId, callback);
    }

    @Override
    public String getChannel() {
        return sdkInstance.getChannel();
    }

    /**
     * login(activity) takes no callback, so a login result can only come back through the callback
     * registered here.
     */
    @Override
    public void registerLoginCallback(TOPCallback<TOPUserInfo> callback) {
        sdkInstance.registerLoginCallback(callback);
    }

    @Override
    public void unregisterLoginCallback() {
        sdkInstance.unregisterLoginCallback();
    }

    @Override
    public void login(Activity activity) {
        sdkInstance.login(activity);
    }

    /**
     * Like login, logout takes only an activity, so its outcome is delivered to the callback
     * registered here.
     */
    @Override
    public void registerLogoutCallback(TOPCallback<Boolean> callback) {
        sdkInstance.registerLogoutCallback(callback);
    }

    @Override
    public void unregisterLogoutCallback() {
        sdkInstance.unregisterLogoutCallback();
    }

    @Override
    public void logout(Activity activity) {
        sdkInstance.logout(activity);
    }

    @Override
    public void registerUserCenterCloseCallback(TOPCallback<Boolean> callback) {
        sdkInstance.registerUserCenterCloseCallback(callback);
    }

    @Override
    public void unregisterUserCenterCloseCallback() {
        sdkInstance.unregisterUserCenterCloseCallback();
    }

    /**
     * bindPlatform takes no callback, so its status comes back through the callback registered
     * here.
     */
    @Override
    public void registerBindStatusCallback(TOPBindCallback callback) {
        sdkInstance.registerBindStatusCallback(callback);
    }

    @Override
    public void unregisterBindStatusCallback() {
        sdkInstance.unregisterBindStatusCallback();
    }

    @Override
    public void bindPlatform(Activity activity, PlatformTypeEnum platformType) {
        sdkInstance.bindPlatform(activity, platformType);
    }

    @Override
    public void enterUserCenter(Activity activity) {
        sdkInstance.enterUserCenter(activity);
    }

    @Override
    public void getUserInfo(TOPCallback<TOPUserInfo> callback) {
        sdkInstance.getUserInfo(callback);
    }

    /**
     * Bound platforms are delivered as a list of strings through the callback.
     */
    @Override
    public void getUserBindInfo(TOPCallback<List<String>> callback) {
        sdkInstance.getUserBindInfo(callback);
    }

    /**
     * Unlike login and logout, pay receives its callback directly along with the parameters and
     * role info.
     */
    @Override
    public void pay(Activity activity, TOPPayParameters parameters, TOPRoleInfo roleInfo, TOPCallback<TOPPaymentData> callback) {
        sdkInstance.pay(activity, parameters, roleInfo, callback);
    }

    /**
     * Sku IDs go in as a list, and the result comes back as a single String through the callback.
     */
    @Override
    public void querySkuDetailsOut(Activity activity, List<String> skuList, TOPCallback<String> callback) {
        sdkInstance.querySkuDetailsOut(activity, skuList, callback);
    }

    @Override
    public void onEvent(String eventId, String eventKey, String eventValue) {
        sdkInstance.onEvent(eventId, eventKey, eventValue);
    }

    /**
     * From here on, each activity lifecycle method forwards the caller's context and arguments to
     * the implementation unchanged.
     */
    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        sdkInstance.onCreate(context, savedInstanceState);
    }

    @Override
    public void onStart(Context context) {
        sdkInstance.onStart(context);
    }

    @Override
    public void onResume(Context context) {
        sdkInstance.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        sdkInstance.onPause(context);
    }

    @Override
    public void onStop(Context context) {
        sdkInstance.onStop(context);
    }

    @Override
    public void onRestart(Context context) {
        sdkInstance.onRestart(context);
    }

    @Override
    public void onDestroy(Context context) {
        sdkInstance.onDestroy(context);
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        sdkInstance.onNewIntent(context, intent);
    }

    /**
     * Request and result codes are passed through unchanged, so the implementation sees exactly
     * what the host activity received.
     */
    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        sdkInstance.onActivityResult(context, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        sdkInstance.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }

    public TOPAgreementDao getAgreementDao(){
        return sdkInstance.getAgreementDao();
    }
}
