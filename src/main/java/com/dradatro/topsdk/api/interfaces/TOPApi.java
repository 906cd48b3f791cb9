/*
 * Sets out the calls the game makes, which TOPApiManager implements by handing each one on. They
 * come in three kinds: getters that return at once (version, channel, saved token and user), calls
 * that answer through a callback passed with them (init, user info, bind list, agreements, pay,
 * SKU query), and login, logout, bind and unbind, whose outcome goes to a listener registered
 * beforehand. The lifecycle methods mirror Activity callbacks with a Context put in front.
 */
package com.dradatro.topsdk.api.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dradatro.topsdk.api.bean.TOPChannelAgreementData;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.listener.TOPBindCallback;
import com.dradatro.topsdk.core.bean.TOPPayParameters;
import com.dradatro.topsdk.core.bean.TOPPaymentData;
import com.dradatro.topsdk.core.bean.TOPRoleInfo;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.listener.TOPCallback;

import java.util.List;

/**
 * API layer of the SDK: init, login, logout, binding, user info, agreements, pay and the host
 * activity's lifecycle hooks.
 */
public interface TOPApi {

    void setDebugEnabled(boolean isDebug);

    String getSDKVersion();

    /**
     * 获取当前渠道号
     */
    String getChannel();

    void init(Context context, TOPCallback<Boolean> callback);

    /**
     * Same as the two-argument init but with an explicit appId; both answer through a Boolean
     * callback.
     */
    void init(Context context, String appId, TOPCallback<Boolean> callback);

    /**
     * 上次登录保存的token
     */
    String getLastSignedInToken(Context context);

    /**
     * 上次登录保存的用户信息
     */
    TOPUserInfo getLastSignedInUserData(Context context);

    /**
     * Register before starting a login; guestLogin and the other login calls carry no callback, so
     * this listener is the only place this interface offers their result.
     */
    void registerLoginCallback(TOPCallback<TOPUserInfo> callback);

    void unregisterLoginCallback();

    void guestLogin(Activity activity);

    /**
     * 使用指定平台授权登录
     */
    void authorizationLogin(Activity activity, PlatformTypeEnum pte);

    /**
     * 使用保存的token自动登录
     */
    void autoLogin(Activity activity);

    void registerLogoutCallback(TOPCallback<Boolean> callback);

    void unregisterLogoutCallback();

    void logout(Activity activity);

    void getUserInfo(TOPCallback<TOPUserInfo> callback);

    /**
     * 获取用户已绑定的平台列表
     */
    void getUserBindInfo(TOPCallback<List<String>> callback);

    void registerBindStatusCallback(TOPBindCallback callback);

    void unregisterBindStatusCallback();

    void bindPlatform(Activity activity, PlatformTypeEnum pte);

    void unbindPlatform(Activity activity, PlatformTypeEnum pte);

    /**
     * 获取渠道协议列表
     */
    void getChannelAgreement(TOPCallback<TOPChannelAgreementData> callback);

    /**
     * 上报用户已同意协议
     */
    void agreementChecked(String userId);

    /**
     * Takes the purchase parameters and the player's role together; the result comes back as
     * TOPPaymentData through the callback.
     */
    void pay(Activity activity, TOPPayParameters parameters, TOPRoleInfo roleInfo, TOPCallback<TOPPaymentData> callback);

    /**
     * 查询商品信息
     */
    void querySkuDetailsOut(Activity activity, List<String> skuId, TOPCallback<String> callback);

    /**
     * Fire-and-forget: no callback and no return value, so the caller never learns whether the
     * event was accepted.
     */
    void onEvent(String eventId, String eventTip, String eventData);

    /*------------------------------activity生命周期------------------------------*/

    void onCreate(Context context, Bundle savedInstanceState);

    void onStart(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onStop(Context context);

    void onRestart(Context context);

    void onDestroy(Context context);

    void onNewIntent(Context context, Intent intent);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults);
}
