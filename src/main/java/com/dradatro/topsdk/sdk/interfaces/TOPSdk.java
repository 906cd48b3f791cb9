/*
 * Declares the calls a game makes into the SDK; every method returns void or a plain value, so
 * results arrive through callbacks. Login, logout, account-center close and bind status answer
 * through a callback the game registers beforehand, while user info, bind info, pay and SKU
 * queries take their callback as an argument. The lifecycle methods are for the host activity to
 * forward its own callbacks.
 */
package com.dradatro.topsdk.sdk.interfaces;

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

import java.util.List;

/**
 * The SDK as games call it: init, login with its screens, logout, account center, binding, user
 * info, pay, events and the host activity's lifecycle hooks.
 */
public interface TOPSdk {

    void setDebugEnabled(boolean isEnabled);

    String getSDKVersion();

    void init(Context context, TOPCallback<Boolean> callback);

    void init(Context context, String appId, TOPCallback<Boolean> callback);

    /**
     * 获取当前渠道号
     */
    String getChannel();

    /**
     * Register before calling login, since login itself takes no callback; unregisterLoginCallback
     * takes no argument, so the caller cannot choose which registered callback it removes.
     */
    void registerLoginCallback(TOPCallback<TOPUserInfo> callback);

    void unregisterLoginCallback();

    void login(Activity activity);

    void registerLogoutCallback(TOPCallback<Boolean> callback);

    void unregisterLogoutCallback();

    void logout(Activity activity);

    void registerUserCenterCloseCallback(TOPCallback<Boolean> callback);

    void unregisterUserCenterCloseCallback();

    void registerBindStatusCallback(TOPBindCallback callback);

    void unregisterBindStatusCallback();

    /**
     * The result goes to the TOPBindCallback given to registerBindStatusCallback, which reports
     * the platform with both success and failure.
     */
    void bindPlatform(Activity activity, PlatformTypeEnum platformType);

    /**
     * 进入账号中心页面
     */
    void enterUserCenter(Activity activity);

    void getUserInfo(TOPCallback<TOPUserInfo> callback);

    /**
     * 获取用户已绑定的平台列表
     */
    void getUserBindInfo(TOPCallback<List<String>> callback);

    void pay(Activity activity, TOPPayParameters parameters, TOPRoleInfo roleInfo, TOPCallback<TOPPaymentData> callback);

    /**
     * 查询商品信息
     */
    void querySkuDetailsOut(Activity activity, List<String> skuList, TOPCallback<String> callback);

    void onEvent(String eventId, String eventKey, String eventValue);

    /*------------------------------activity生命周期------------------------------*/

    void onCreate(Context context, Bundle savedInstanceState);

    void onStart(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onStop(Context context);

    void onRestart(Context context);

    void onDestroy(Context context);

    void onNewIntent(Context context, Intent intent);

    /**
     * These two carry the answers to screens and permission requests started from the host
     * activity, so the host passes them on unchanged.
     */
    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults);
}
