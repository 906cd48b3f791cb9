/*
 * Gives a game one entry point for a channel SDK: setup, login, logout, account binding, user
 * queries and in-app payment. Most public methods first check that TOPInitManager reports a
 * successful init and, where an account is needed, that the static Constants.logged flag is set;
 * if not, they report an error code to the caller's callback and stop. Login, logout and bind
 * results go to callbacks that the caller registers beforehand with TOPCallbackManager under fixed
 * request codes; the action methods look them up at call time instead of taking them as arguments.
 * Payment has one instance-level flag, payIdle, that lets only one purchase run at a time.
 */
package com.dradatro.topsdk.api.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.dradatro.topsdk.api.R;
import com.dradatro.topsdk.api.bean.TOPChannelAgreementData;
import com.dradatro.topsdk.api.bean.TOPLoginParameter;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.interfaces.TOPApi;
import com.dradatro.topsdk.api.listener.TOPBindCallback;
import com.dradatro.topsdk.api.manager.TOPCallbackManager;
import com.dradatro.topsdk.api.net.TOPNetApi;
import com.dradatro.topsdk.api.ui.TOPInvisibleAuthActivity;
import com.dradatro.topsdk.api.util.TOPSPUtils;
import com.dradatro.topsdk.core.TOPInitManager;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.bean.TOPOrderData;
import com.dradatro.topsdk.core.bean.TOPOrderInfo;
import com.dradatro.topsdk.core.bean.TOPPayParameters;
import com.dradatro.topsdk.core.bean.TOPPaymentData;
import com.dradatro.topsdk.core.bean.TOPRoleInfo;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.config.TOPStaticChannelConfig;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.enums.TOPAuthTypeEnum;
import com.dradatro.topsdk.core.enums.TOPPluginTypeEnum;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.net.TOPCommonNetApi;
import com.dradatro.topsdk.core.plugin.TOPPayPlugin;
import com.dradatro.topsdk.core.plugin.TOPPayPluginFactory;
import com.dradatro.topsdk.core.ui.TOPHintDialog;
import com.dradatro.topsdk.core.ui.TOPLoadingDialog;
import com.dradatro.topsdk.core.util.TOPAnalyticEventUtils;
import com.dradatro.topsdk.core.util.TOPHeartbeatEventUtils;
import com.dradatro.topsdk.core.util.TOPLogEventUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stateless apart from payIdle; all other state lives in static holders such as Constants,
 * TOPSPUtils storage and TOPCallbackManager, so two instances would still share login state.
 */
public class TOPApiImpl implements TOPApi {

    /**
     * 未中断购买的标识
     */
    private final AtomicBoolean payIdle = new AtomicBoolean(true);

    @Override
    public void setDebugEnabled(boolean isDebug) {
        TOPInitManager.getInstance().setDebugEnabled(isDebug);
    }

    @Override
    public String getSDKVersion() {
        // Hard-coded string returned as is; it is not read from build configuration.
        return "1.6.1.1";
    }

    @Override
    public String getChannel() {
        // Returns an empty string, not null, before a successful init, so callers can compare
        // without a null check.
        if (initFailed()) {
            return "";
        }
        return Constants.channelId ;
    }

    @Override
    public void init(Context context, TOPCallback<Boolean> callback) {
        TOPInitManager.getInstance().init(context, callback);
    }

    @Override
    public void init(Context context, String appId, TOPCallback<Boolean> callback) {
        TOPInitManager.getInstance().init(context, appId, callback);
    }

    @Override
    public String getLastSignedInToken(Context context) {
        // Reads the token straight from stored preferences without checking init or
        // Constants.logged, so it can return a token from an earlier session.
        return TOPSPUtils.getToken(context);
    }

    @Override
    public TOPUserInfo getLastSignedInUserData(Context context) {
        // Builds a fresh TOPUserInfo from four separate preference reads (user id, name, guest
        // flag, token); no network call is made.
        return new TOPUserInfo(TOPSPUtils.getAppUserId(context), TOPSPUtils.getUserName(context),
                TOPSPUtils.isGuest(context), TOPSPUtils.getToken(context));
    }

    @Override
    public void registerLoginCallback(TOPCallback<TOPUserInfo> callback) {
        // The login callback is kept under the Login request code; authorizationLogin and
        // autoLogin both look it up there, so registering again replaces the one they will use.
        TOPCallbackManager.registerLoginCallback(TOPCallbackManager.RequestCodeOffset.Login.toRequestCode(), callback);
    }

    @Override
    public void unregisterLoginCallback() {
        TOPCallbackManager.unregisterLoginCallback(TOPCallbackManager.RequestCodeOffset.Login.toRequestCode());
    }

    @Override
    public void guestLogin(Activity activity) {
        authorizationLogin(activity, PlatformTypeEnum.GUEST);
    }

    @Override
    public void authorizationLogin(Activity activity, PlatformTypeEnum pte) {
        // When init has not succeeded, the failure goes to the registered login callback because
        // this method has no callback parameter; if none is registered the call silently does
        // nothing.
        if (!TOPInitManager.getInstance().isInitSuccess()) {
            TOPCallback<TOPUserInfo> loginCallback = TOPCallbackManager.getLoginCallback(TOPCallbackManager.RequestCodeOffset.Login.toRequestCode());
            if (null != loginCallback) {
                loginCallback.onFailed(TOPErrorUtils.getTopError(7211));
            }
            return;
        }
        // Hands the work to TOPInvisibleAuthActivity, which reads the "PlatformType" and "action"
        // extras; "auth" selects login here, while bindPlatform and unbindPlatform send "bind" and
        // "unbind". This method itself reports nothing on the success path.
        Intent intent = new Intent(activity, TOPInvisibleAuthActivity.class);
        intent.putExtra("PlatformType", pte.getType());
        intent.putExtra("action", "auth");
        activity.startActivity(intent);
    }

    @Override
    public void autoLogin(Activity activity) {
        // The callback is read once, before the async request, so the request reports to whichever
        // callback was registered when autoLogin was called.
        final TOPCallback<TOPUserInfo> callback = TOPCallbackManager.getLoginCallback(TOPCallbackManager.RequestCodeOffset.Login.toRequestCode());
        if (!TOPInitManager.getInstance().isInitSuccess()) {
            if (null != callback) {
                callback.onFailed(TOPErrorUtils.getTopError(7211));
            }
            return;
        }
        // Silent re-login uses the stored token with the ACCESS_TOKEN auth type, so no UI is
        // shown; without a stored login the caller gets error 7200 at once.
        if (TOPSPUtils.isLogin(activity.getApplicationContext())) {
            TOPLoginParameter parameter = new TOPLoginParameter("TOKEN", "TOKEN", TOPAuthTypeEnum.ACCESS_TOKEN);
            parameter.setAccessToken(TOPSPUtils.getToken(activity.getApplicationContext()));
            TOPNetApi.getInstance().login(parameter, new TOPCallback<TOPUserInfo>() {
                @Override
                public void onSuccess(TOPUserInfo t) {
                    // Stored user info is refreshed before the callback runs, so a caller reading
                    // getLastSignedInUserData inside onSuccess sees the new values.
                    TOPSPUtils.saveUserInfoToSP(activity.getApplicationContext(), t);
                    if (null != callback) {
                        callback.onSuccess(t);
                    }
                }

                @Override
                public void onFailed(TOPError e) {
                    // A rejected token clears the stored user data so the next autoLogin takes the
                    // error 7200 path. The try/catch makes sure the callback is still called if
                    // clearing throws.
                    try {
                        TOPSPUtils.clearSpUserData(activity.getApplicationContext());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if (null != callback) {
                        callback.onFailed(e);
                    }
                }
            });
        } else {
            if (null != callback) {
                callback.onFailed(TOPErrorUtils.getTopError(7200));
            }
        }
    }

    @Override
    public void registerLogoutCallback(TOPCallback<Boolean> callback) {
        TOPCallbackManager.registerLogoutCallback(TOPCallbackManager.RequestCodeOffset.Logout.toRequestCode(), callback);
    }

    @Override
    public void unregisterLogoutCallback() {
        TOPCallbackManager.unregisterLogoutCallback(TOPCallbackManager.RequestCodeOffset.Logout.toRequestCode());
    }

    @Override
    public void logout(final Activity activity) {
        final TOPCallback<Boolean> callback = TOPCallbackManager.getLogoutCallback(TOPCallbackManager.RequestCodeOffset.Logout.toRequestCode());
        if (!TOPInitManager.getInstance().isInitSuccess()) {
            if (null != callback) {
                callback.onFailed(TOPErrorUtils.getTopError(7211));
            }
            return;
        }
        // Checks the in-memory Constants.logged flag, not stored preferences, so a token kept from
        // a previous run does not count as logged in here.
        if (!Constants.logged) {
            if (null != callback) {
                callback.onFailed(TOPErrorUtils.getTopError(7200));
            }
            return;
        }
        // Guest accounts can get a confirmation dialog, switched on by
        // TOPStaticChannelConfig.isLogoutToast(); non-guest accounts and guests without that
        // option go straight to the logout steps below.
        if (TOPSPUtils.isGuest(activity.getApplication())) {
            if (TOPStaticChannelConfig.isLogoutToast()) {
                new TOPHintDialog(activity).setTitle(activity.getResources().getString(R.string.top_hint))
                        .setMessage(activity.getResources().getString(R.string.top_logout_hint))
                        .setNegative(activity.getResources().getString(R.string.top_logout))
                        .setPositive(activity.getResources().getString(R.string.top_go_to_bind))
                        .setOnClickBottomListener(new TOPHintDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick() {
                                try {
                                    // When the dialog is raised from TOPAccountCenterActivity
                                    // itself, opening it again is skipped and the logout is
                                    // reported as cancelled with error 7212.
                                    if ("com.dradatro.topsdk.sdk.ui.TOPAccountCenterActivity"
                                            .equals(activity.getComponentName().getClassName())) {
                                        if (null != callback) {
                                            callback.onFailed(TOPErrorUtils.getTopError(7212));
                                        }
                                        unregisterLogoutCallback();
                                    } else {
                                        // The callback is unregistered here without being called,
                                        // so this branch never reports any result for the logout.
                                        unregisterLogoutCallback();
                                        // The account center is looked up by name through
                                        // reflection and lives in another module; if that class is
                                        // absent the exception is caught and printed and nothing
                                        // else happens.
                                        Class<?> accountCenter = Class.forName("com.dradatro.topsdk.sdk.ui.TOPAccountCenterActivity");
                                        activity.startActivity(new Intent(activity, accountCenter));
                                        activity.overridePendingTransition(0, 0);
                                    }
                                }catch (Exception ignore){
                                    ignore.printStackTrace();
                                }
                            }

                            @Override
                            public void onNegativeClick() {
                                if (null != callback) {
                                    // Order on logout: the callback is told of success first, then
                                    // the callback is unregistered, the server logout is sent with
                                    // no callback, and local user data is cleared, so the result
                                    // of the server call is never reported.
                                    callback.onSuccess(true);
                                }
                                unregisterLogoutCallback();
                                TOPNetApi.getInstance().logout(null);
                                TOPSPUtils.clearSpUserData(activity.getApplicationContext());
                            }

                            @Override
                            public void onCloseClick() {
                                // Closing the dialog counts as a cancelled logout, error 7212, the
                                // same as the account-center case above.
                                if (null != callback) {
                                    callback.onFailed(TOPErrorUtils.getTopError(7212));
                                }
                                unregisterLogoutCallback();
                            }
                        }).show();
            } else {
                // Same steps as the dialog's logout button, for a guest when the dialog option is
                // off.
                if (null != callback) {
                    callback.onSuccess(true);
                }
                unregisterLogoutCallback();
                TOPNetApi.getInstance().logout(null);
                TOPSPUtils.clearSpUserData(activity.getApplicationContext());
            }
        } else {
            // Non-guest accounts log out with no prompt, using the same steps as the guest path.
            if (null != callback) {
                callback.onSuccess(true);
            }
            unregisterLogoutCallback();
            TOPNetApi.getInstance().logout(null);
            TOPSPUtils.clearSpUserData(activity.getApplicationContext());
        }
    }

    @Override
    public void getUserInfo(TOPCallback<TOPUserInfo> callback) {
        if (!TOPInitManager.getInstance().isInitSuccess()) {
            if (null != callback) {
                callback.onFailed(TOPErrorUtils.getTopError(7211));
            }
            return;
        }
        if (!Constants.logged) {
            if (null != callback) {
                callback.onFailed(TOPErrorUtils.getTopError(7200));
            }
            return;
        }
        // After the init and login checks the callback is passed on unchanged, so the network
        // layer reports the result.
        TOPNetApi.getInstance().getUserInfo(callback);
    }

    @Override
    public void getUserBindInfo(TOPCallback<List<String>> callback) {
        if (!TOPInitManager.getInstance().isInitSuccess()) {
            if (null != callback) {
                callback.onFailed(TOPErrorUtils.getTopError(7211));
            }
            return;
        }
        if (!Constants.logged) {
            if (null != callback) {
                callback.onFailed(TOPErrorUtils.getTopError(7200));
            }
            return;
        }
        // Same guard order as getUserInfo: error 7211 before 7200, then the callback is passed on
        // unchanged.
        TOPNetApi.getInstance().getUserBindInfo(callback);
    }

    @Override
    public void registerBindStatusCallback(TOPBindCallback callback) {
        // The bind callback is kept under the BindStatus request code; bindPlatform and
        // unbindPlatform read it from there and pass the platform type with every failure.
        TOPCallbackManager.registerBindStatusCallback(TOPCallbackManager.RequestCodeOffset.BindStatus.toRequestCode(), callback);
    }

    @Override
    public void unregisterBindStatusCallback() {
        TOPCallbackManager.unregisterBindStatusCallback(TOPCallbackManager.RequestCodeOffset.BindStatus.toRequestCode());
    }


    @Override
    public void bindPlatform(Activity activity, PlatformTypeEnum pte) {
        // TOPBindCallback.onFailed takes the platform as well as the error, so the caller knows
        // which platform the failure belongs to.
        final TOPBindCallback callback = TOPCallbackManager.getBindStatusCallback(TOPCallbackManager.RequestCodeOffset.BindStatus.toRequestCode());
        if (!TOPInitManager.getInstance().isInitSuccess()) {
            if (null != callback) {
                callback.onFailed(pte, TOPErrorUtils.getTopError(7211));
            }
            return;
        }
        if (!Constants.logged) {
            if (null != callback) {
                callback.onFailed(pte, TOPErrorUtils.getTopError(7200));
            }
            return;
        }
        // Same hand-off as authorizationLogin but with action "bind"; the result is reported
        // elsewhere, not by this method.
        Intent intent = new Intent(activity, TOPInvisibleAuthActivity.class);
        intent.putExtra("PlatformType", pte.getType());
        intent.putExtra("action", "bind");
        activity.startActivity(intent);
    }

    @Override
    public void unbindPlatform(Activity activity, PlatformTypeEnum pte) {
        final TOPBindCallback callback = TOPCallbackManager.getBindStatusCallback(TOPCallbackManager.RequestCodeOffset.BindStatus.toRequestCode());
        if (!TOPInitManager.getInstance().isInitSuccess()) {
            if (null != callback) {
                callback.onFailed(pte, TOPErrorUtils.getTopError(7211));
            }
            return;
        }
        if (!Constants.logged) {
            if (null != callback) {
                callback.onFailed(pte, TOPErrorUtils.getTopError(7200));
            }
            return;
        }
        // Uses action "unbind" on the same invisible activity; the init and login guards are the
        // same as in bindPlatform.
        Intent intent = new Intent(activity, TOPInvisibleAuthActivity.class);
        intent.putExtra("PlatformType", pte.getType());
        intent.putExtra("action", "unbind");
        activity.startActivity(intent);
    }

    @Override
    public void getChannelAgreement(TOPCallback<TOPChannelAgreementData> callback) {
        // initFailed only logs, so on an unfinished init this returns without calling the
        // callback.
        if (initFailed()) {
            return;
        }
        TOPNetApi.getInstance().getChannelAgreement(callback);
    }

    @Override
    public void agreementChecked(String userId) {
        if (initFailed()) {
            return;
        }
        // Sends the agreement acceptance for the given user id; no result comes back to the
        // caller.
        TOPNetApi.getInstance().agreementChecked(userId);
    }

    @Override
    public void pay(final Activity activity, final TOPPayParameters parameters, final TOPRoleInfo roleInfo, final TOPCallback<TOPPaymentData> callback) {
        // A second pay call made while the first still holds the flag falls to the else branch and
        // gets error 7019. The request is never started, and the flag stays with the first call.
        if (payIdle.compareAndSet(true, false)) {
            // The loading dialog is shown before any checks run, so each exit below has to dismiss
            // it as well as reset payIdle.
            final Dialog loading = TOPLoadingDialog.initLoading(activity, false);
            showDialog(loading);


            if (!TOPInitManager.getInstance().isInitSuccess()) {
                if (null != callback) {
                    callback.onFailed(TOPErrorUtils.getTopError(7211));
                }
                dismissDialog(loading);
                //当前没有购买按钮被触发
                payIdle.set(true);
                return;
            }
            // This branch and the later ones upload a pay log with the error before returning; the
            // init failure above returns without one.
            if (!Constants.logged) {
                if (null != callback) {
                    callback.onFailed(TOPErrorUtils.getTopError(7200));
                }
                TOPLogEventUtils.uploadPayLog("Pay", "startPay", "", Constants.traceId, "", "", 0, false, TOPErrorUtils.getTopError(7200), "");
                dismissDialog(loading);
                //当前没有购买按钮被触发
                payIdle.set(true);
                return;
            }
            // The channel config gives an ordered list of payment plugin tags and only the first
            // is used. For example, with ["a", "b"] the plugin tagged "a" is chosen and "b" is
            // ignored.
            List<String> paymentList = TOPStaticChannelConfig.getPayment();
            if (null == paymentList || paymentList.isEmpty()) {
                if (null != callback) {
                    callback.onFailed(TOPErrorUtils.getTopError(7002));
                }
                TOPLogEventUtils.uploadPayLog("Pay", "startPay", "", Constants.traceId, "", "", 0, false, TOPErrorUtils.getTopError(7002), "");
                dismissDialog(loading);
                //当前没有购买按钮被触发
                payIdle.set(true);
                return;
            }
            if (null == parameters) {
                if (null != callback) {
                    callback.onFailed(TOPErrorUtils.getTopError(7001));
                }
                TOPLogEventUtils.uploadPayLog("parameters", "startPay", "", Constants.traceId, "", "", 0, false, TOPErrorUtils.getTopError(7001), "");
                dismissDialog(loading);
                //当前没有购买按钮被触发
                payIdle.set(true);
                return;
            }
            // This start log, which carries the product id, is uploaded before the plugin lookup,
            // so a missing plugin leaves both a success log and a 7003 failure log.
            TOPLogEventUtils.uploadPayLog("parameters", "startPay", "", Constants.traceId, "", parameters.getProductId(), 0, true, null, "");
            String pluginTag = paymentList.get(0);
            final TOPPayPlugin payPlugin = TOPPayPluginFactory.getInstance().getPayPlugin(pluginTag);
            if (null == payPlugin) {
                if (null != callback) {
                    callback.onFailed(TOPErrorUtils.getTopError(7003));
                }
                TOPLogEventUtils.uploadPayLog("parameters", "startPay", "", Constants.traceId, "", "", 0, false, TOPErrorUtils.getTopError(7003), "");
                dismissDialog(loading);
                //当前没有购买按钮被触发
                payIdle.set(true);
                return;
            }
            // The CATAPPULT_IAP plugin skips the server order: it gets an empty TOPOrderInfo, and
            // the flag and dialog are released as soon as payPlugin.pay returns, not when the
            // plugin reports its result.
            if (TOPPluginTypeEnum.CATAPPULT_IAP.getType().equals(pluginTag)) {
                payPlugin.pay(activity, new TOPOrderInfo(), parameters, roleInfo, callback);
                dismissDialog(loading);
                //当前没有购买按钮被触发
                payIdle.set(true);
                return;
            }
            // For every other plugin a server order is created first, and its id and pay secret
            // are passed to the plugin; the flag stays taken until this request calls back.
            TOPCommonNetApi.getInstance().buyProduct(parameters, roleInfo, new TOPCallback<TOPOrderData>() {
                @Override
                public void onSuccess(TOPOrderData t) {
                    // payIdle is reset once payPlugin.pay returns, not when the purchase finishes,
                    // so another pay can begin while the plugin is still working.
                    payPlugin.pay(activity, new TOPOrderInfo(t.getId(), t.getPaySecret()), parameters, roleInfo, callback);
                    dismissDialog(loading);
                    //当前没有购买按钮被触发
                    payIdle.set(true);
                }

                @Override
                public void onFailed(TOPError e) {
                    // The dialog is dismissed and the caller told of the failure before any guest
                    // prompt is shown, so the callback never waits on the dialog.
                    dismissDialog(loading);
                    if (null != callback) {
                        callback.onFailed(e);
                    }
                    // Error 6003 from the order request adds a prompt that sends the user to the
                    // account center to bind; the reflection lookup keeps this working when that
                    // module is not packaged, and then only the stack trace is printed.
                    if (e.getCode() == 6003) {
                        try {
                            Class<?> accountCenter = Class.forName("com.dradatro.topsdk.sdk.ui.TOPAccountCenterActivity");
                            if (null != accountCenter) {
                                showGuestDialog(activity, accountCenter);
                            }
                        } catch (ClassNotFoundException e1) {
                            e1.printStackTrace();
                        }
                    }
                    //当前没有购买按钮被触发
                    payIdle.set(true);
                }
            });
        } else {
            if (null != callback) {
                callback.onFailed(TOPErrorUtils.getTopError(7019));
            }
            TOPLogEventUtils.uploadPayLog("Pay", "startPay", "", Constants.traceId, "", "", 0, false, TOPErrorUtils.getTopError(7019), "");
        }
    }

    /**
     * 通过第一个已配置的支付插件查询商品信息
     */
    @Override
    public void querySkuDetailsOut(Activity activity, List<String> skuId, TOPCallback<String> callback) {
        // Unlike pay, this query takes no flag and shows no loading dialog, so several queries can
        // run at once.
        if (!TOPInitManager.getInstance().isInitSuccess()) {
            if (null != callback) {
                callback.onFailed(TOPErrorUtils.getTopError(7211));
            }
            return;
        }
        if (!Constants.logged) {
            if (null != callback) {
                callback.onFailed(TOPErrorUtils.getTopError(7200));
            }
            TOPLogEventUtils.uploadPayLog("queryOutFailed", "startPay", "", Constants.traceId, "", "", 0, false, TOPErrorUtils.getTopError(7200), "");
            return;
        }
        List<String> paymentList = TOPStaticChannelConfig.getPayment();
        // With no payment plugin configured this returns with no callback and no log.
        if (null == paymentList || paymentList.isEmpty()) {
            return;
        }
        if (null == skuId || skuId.isEmpty()) {
            if (null != callback) {
                // An empty or null sku list fails with error 70010 and a failure log before any
                // plugin lookup.
                callback.onFailed(TOPErrorUtils.getTopError(70010));
            }
            TOPLogEventUtils.uploadPayLog("queryOutFailed", "startPay", "", Constants.traceId, "", "", 0, false, TOPErrorUtils.getTopError(70010), "");
            return;
        }
        // The sku list is turned into JSON only for the log. For example, ["a","b"] becomes the
        // text ["a","b"], which is sent as the last uploadPayLog argument.
        String skuIDNew = new Gson().toJson(skuId);
        TOPLogEventUtils.uploadPayLog("queryOutSuccess", "startPay", "", Constants.traceId, "", "", 0, true, null, skuIDNew);
        String pluginTag = paymentList.get(0);
        final TOPPayPlugin payPlugin = TOPPayPluginFactory.getInstance().getPayPlugin(pluginTag);
        if (null == payPlugin) {
            if (null != callback) {
                callback.onFailed(TOPErrorUtils.getTopError(7003));
            }
            TOPLogEventUtils.uploadPayLog("queryOutFailed", "startPay", "", Constants.traceId, "", "", 0, false, TOPErrorUtils.getTopError(7003), "");
            return;
        }
        // The plugin gets the original list, not the JSON text, and reports its result through the
        // same callback.
        payPlugin.querySkuDetailsOut(activity,skuId,callback);
    }

    /**
     * Null-safe and does nothing if the dialog is already showing, so calling it twice does not
     * show two dialogs.
     */
    private void showDialog(Dialog dialog) {
        if(null != dialog) {
            if(!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Null-safe and checks isShowing first, so pay can call it on any exit path without tracking
     * whether the dialog is still up.
     */
    private void dismissDialog(Dialog dialog) {
        if(null != dialog) {
            if(dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The account center class is passed in after pay has already resolved it by reflection; only
     * the positive button does anything, opening it with no transition animation.
     */
    private void showGuestDialog(Activity activity, Class<?> accountCenter) {
        new TOPHintDialog(activity).setTitle(activity.getResources().getString(R.string.top_hint))
                .setMessage(activity.getResources().getString(R.string.top_pay_hint))
                .setNegative(activity.getResources().getString(R.string.top_cancel))
                .setPositive(activity.getResources().getString(R.string.top_go_to_bind))
                .setOnClickBottomListener(new TOPHintDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        activity.startActivity(new Intent(activity, accountCenter));
                        activity.overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onCloseClick() {

                    }
                }).show();
    }

    @Override
    public void onEvent(String eventId, String eventTip, String eventData) {
        // Only the init check runs; when init failed an error is logged and nothing else happens.
        if (initFailed()) {
            return;
        }
    }

    /**
     * All lifecycle hooks here are empty apart from onDestroy; the game can forward every
     * lifecycle call without side effects.
     */
    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
    }

    @Override
    public void onRestart(Context context) {
    }

    @Override
    public void onStart(Context context) {
    }

    @Override
    public void onStop(Context context) {
    }

    @Override
    public void onResume(Context context) {
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public void onDestroy(Context context) {
        // Plugin cleanup runs first, then the analytics, log and heartbeat timers are stopped in
        // that order; all are in one try block, so an exception in any step skips the steps after
        // it.
        try {
            TOPPayPluginFactory.getInstance().onDestroy(context);
            TOPAnalyticEventUtils.destroyTimer();
            TOPLogEventUtils.destroyTimer();
            TOPHeartbeatEventUtils.destroyTimer();
        } catch (Exception e) {
            e.printStackTrace();
            TOPLog.e(e.getMessage());
        }
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
    }

    private boolean initFailed() {
        // Shared guard for methods that have no callback to report to: it only logs an error and
        // returns true, so callers simply return.
        if (!TOPInitManager.getInstance().isInitSuccess()) {
            TOPLog.e("您的初始化未完成，请在先调用init(Context context, String appId, TOPCallback<Boolean> callback);进行初始化操作");
            return true;
        }
        return false;
    }
}
