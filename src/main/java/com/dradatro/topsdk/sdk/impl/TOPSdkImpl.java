/*
 * Exposes the SDK's public API, passing most calls straight to the TOPApiManager singleton while
 * adding login routing, result forwarding and an agreement check on top. Callers' callbacks are
 * stored in TOPCallbackManager under the fixed codes from CallbackRequestCode, and login, logout
 * and bind read them back at the moment the operation starts. For silent login, logout and bind,
 * that stored callback is wrapped in a temporary callback registered on TOPApiManager, which
 * passes the result on and then unregisters itself. Login and the account center first check that
 * initialization succeeded, so init must finish before them. Login state is shared with other code
 * through Constants.currentLoginType, Constants.traceId and Constants.logged.
 */
package com.dradatro.topsdk.sdk.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dradatro.topsdk.api.TOPApiManager;
import com.dradatro.topsdk.api.bean.TOPBindData;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.listener.TOPBindCallback;
import com.dradatro.topsdk.api.manager.TOPCallbackManager;
import com.dradatro.topsdk.api.util.TOPSPUtils;
import com.dradatro.topsdk.core.TOPInitManager;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.bean.TOPPayParameters;
import com.dradatro.topsdk.core.bean.TOPPaymentData;
import com.dradatro.topsdk.core.bean.TOPRoleInfo;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.config.TOPPlatformConfig;
import com.dradatro.topsdk.core.config.TOPStaticChannelConfig;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.util.TOPLogEventUtils;
import com.dradatro.topsdk.core.widget.CustomToast;
import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.sdk.commom.CallbackRequestCode;
import com.dradatro.topsdk.sdk.interfaces.TOPSdk;
import com.dradatro.topsdk.sdk.room.TOPAgreementDao;
import com.dradatro.topsdk.sdk.room.TOPAgreementDatabase;
import com.dradatro.topsdk.sdk.room.TOPAgreementEntity;
import com.dradatro.topsdk.sdk.room.TOPAgreementManager;
import com.dradatro.topsdk.sdk.ui.TOPAccountCenterActivity;
import com.dradatro.topsdk.sdk.ui.TOPAgreementActivity;
import com.dradatro.topsdk.sdk.ui.TOPAutoLoginActivity;
import com.dradatro.topsdk.sdk.ui.TOPLoginActivity;
import com.dradatro.topsdk.sdk.ui.TOPLoginSuccessActivity;

import java.util.List;
import java.util.Locale;

public class TOPSdkImpl implements TOPSdk {

    /**
     * Set only by the two init overloads, so it stays null until one of them has run; the login
     * flow here reads agreement records through TOPAgreementManager, not through this field.
     */
    private TOPAgreementDao agreementDao;

    /**
     * Returns null if called before init.
     */
    public TOPAgreementDao getAgreementDao() {
        return agreementDao;
    }

    /**
     * 是否开启debug
     *
     * @param debug true为打开debug模式，false为关闭debug模式
     */
    @Override
    public void setDebugEnabled(boolean debug) {
        TOPApiManager.getInstance().setDebugEnabled(debug);
    }

    /**
     * 获取SDK版本号
     *
     * @return SDK版本号
     */
    @Override
    public String getSDKVersion() {
        return TOPApiManager.getInstance().getSDKVersion();
    }


    /**
     * 初始化
     *
     * @param context  ApplicationContext
     * @param callback 初始化结果回调
     */
    @Override
    public void init(Context context, TOPCallback<Boolean> callback) {
        TOPApiManager.getInstance().init(context, callback);
        // Both overloads first hand initialization to TOPApiManager and then take the agreement
        // DAO from the database singleton for the same context.
        agreementDao = TOPAgreementDatabase.getInstance(context).topAgreementDao();
    }

    /**
     * 初始化
     *
     * @param context  ApplicationContext
     * @param appId    应用id
     * @param callback 初始化结果回调
     */
    @Override
    public void init(Context context, String appId, TOPCallback<Boolean> callback) {
        TOPApiManager.getInstance().init(context, appId, callback);
        agreementDao = TOPAgreementDatabase.getInstance(context).topAgreementDao();
    }

    /**
     * 获取当前渠道号
     *
     * @return 当前游戏渠道号
     */
    @Override
    public String getChannel() {
        return TOPApiManager.getInstance().getChannel();
    }

    /**
     * 注册登录回调
     *
     * @param loginCallback 登录情况的回调
     */
    @Override
    public void registerLoginCallback(TOPCallback<TOPUserInfo> loginCallback) {
        // The callback is keyed by LOGIN_REQUEST_CODE, and login reads it back by the same code. A
        // silent login already under way keeps the callback that was registered when it started,
        // so registering a new one later does not affect it.
        TOPCallbackManager.registerLoginCallback(CallbackRequestCode.LOGIN_REQUEST_CODE, loginCallback);
    }

    /**
     * 解除注册登录监听回调
     */
    @Override
    public void unregisterLoginCallback() {
        TOPCallbackManager.unregisterLoginCallback(CallbackRequestCode.LOGIN_REQUEST_CODE);
    }

    /**
     * 登录API
     *
     * @param activity 上下文
     */
    @Override
    public void login(final Activity activity) {
        // Before init has succeeded, the registered login callback receives error 7211 and nothing
        // else happens. If no callback is registered, the call simply returns.
        if (initFailed()) {
            TOPCallback<TOPUserInfo> loginCallback = TOPCallbackManager.getLoginCallback(CallbackRequestCode.LOGIN_REQUEST_CODE);
            if (loginCallback != null) {
                loginCallback.onFailed(TOPErrorUtils.getTopError(7211));
            }
            return;
        }
        // Records the start of the login attempt under the shared trace id before any branch is
        // taken.
        TOPLogEventUtils.uploadLoginLog("login", "startLogin", "", Constants.traceId, 0, true, null);
        // A saved login skips every other check and opens the auto-login screen.
        // overridePendingTransition(0, 0) turns off the transition animation, as it does at every
        // screen change in this class.
        if (TOPSPUtils.isLogin(activity.getApplicationContext())) {
            Intent autoLoginIntent = new Intent(activity, TOPAutoLoginActivity.class);
            activity.startActivity(autoLoginIntent);
            activity.overridePendingTransition(0, 0);
        } else {
            // With no default platform configured, runLogin decides between a single-platform
            // silent login and the login picker.
            if (TextUtils.isEmpty(TOPStaticChannelConfig.getDefaultLogin())) {
                runLogin(activity);
            } else {
                //确认是否是正确的type
                if (PlatformTypeEnum.isExist(TOPStaticChannelConfig.getDefaultLogin().toUpperCase(Locale.ROOT))) {
                    //确认是否开启了
                    if (TOPPlatformConfig.getEnabledPlatform().contains(PlatformTypeEnum.valueOf(TOPStaticChannelConfig.getDefaultLogin().toUpperCase(Locale.ROOT)))) {
                        //是否开启了首次登录
                        if (TOPStaticChannelConfig.isAutoLoginFirstTime()) {
                            //判断是否是第一次登录
                            if (TOPSPUtils.isFirstLogin(activity.getApplication())) {
                                // In first-time mode, only the first login is silent.
                                // startNextActivity sets first-login to false after a successful
                                // login, so later calls take the runLogin branch.
                                silentLogin(activity, TOPStaticChannelConfig.getDefaultLogin().toUpperCase(Locale.ROOT));
                            } else {
                                runLogin(activity);
                            }
                        } else {
                            // Without first-time mode, a valid and enabled default platform is
                            // used silently on every login that has no saved session.
                            silentLogin(activity, TOPStaticChannelConfig.getDefaultLogin().toUpperCase(Locale.ROOT));
                        }
                    } else {
                        // The configured platform is a valid type but is not enabled.
                        runLogin(activity);
                    }
                } else {
                    // The configured string matches no PlatformTypeEnum constant.
                    runLogin(activity);
                }
            }
        }
    }

    /**
     * 原有的登录逻辑
     *
     * @param activity 上下文
     */
    private void runLogin(Activity activity) {
        List<String> auth = TOPStaticChannelConfig.getAuth();
        // Exactly one auth entry means there is nothing to choose, so that platform is logged into
        // silently. A null list, an empty list or two or more entries all open TOPLoginActivity.
        // The entry is passed as it is, without upper-casing.
        if (auth != null && auth.size() == 1) {
            silentLogin(activity, auth.get(0));
        } else {
            Intent moreLoginIntent = new Intent(activity, TOPLoginActivity.class);
            activity.startActivity(moreLoginIntent);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * 静默登录
     *
     * @param activity 上下文
     * @param platform 平台名称
     */
    private void silentLogin(final Activity activity, final String platform) {

        // Read later by the failure and success log uploads, so it must be set before
        // authorization starts.
        Constants.currentLoginType = platform;
        //拿到老的回调
        final TOPCallback loginCallback = TOPCallbackManager.getLoginCallback(CallbackRequestCode.LOGIN_REQUEST_CODE);
        //设置新的回调
        final TOPApiManager apiGameManager = TOPApiManager.getInstance();
        // The app's callback was captured just above, at call time. The wrapper registered here
        // delivers the result to it once and then removes itself from TOPApiManager, whether login
        // succeeds or fails.
        apiGameManager.registerLoginCallback(new TOPCallback<TOPUserInfo>() {
            @Override
            public void onSuccess(final TOPUserInfo gpUserInfo) {
                // A successful login does not reach the app callback directly. startNextActivity
                // first checks the agreement and the welcome-screen settings.
                startNextActivity(activity, gpUserInfo, loginCallback);
                //回调后取消该监听
                apiGameManager.unregisterLoginCallback();
            }

            @Override
            public void onFailed(TOPError topError) {
                try {
                    // The toast is inside try/catch so that a failure to show it cannot stop the
                    // failure log, the app callback or the unregister below.
                    CustomToast.show(activity.getApplicationContext(), activity.getString(R.string.top_login_failed));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Records the failed attempt with the platform stored in
                // Constants.currentLoginType and the shared trace id.
                TOPLogEventUtils.uploadLoginLog("silentLogin", "finishLogin", Constants.currentLoginType, Constants.traceId, 0, false, topError);

                if (loginCallback != null) {
                    loginCallback.onFailed(topError);
                }
                //回调后取消该监听
                apiGameManager.unregisterLoginCallback();
            }
        });

        // The isExist guard keeps PlatformTypeEnum.valueOf from throwing IllegalArgumentException
        // for a name with no constant. Authorization is started only after the wrapper callback is
        // registered, so its result has a listener waiting.
        if (PlatformTypeEnum.isExist(platform)) {
            apiGameManager.authorizationLogin(activity, PlatformTypeEnum.valueOf(platform));
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * 登录成功后的逻辑
     *
     * @param activity      上下文
     * @param userData      用户信息
     * @param loginCallback 回调函数
     */
    private void startNextActivity(final Activity activity, final TOPUserInfo userData, final TOPCallback<TOPUserInfo> loginCallback) {
        // The agreement record is fetched asynchronously by user id. The result is moved onto the
        // UI thread with runOnUiThread because it starts activities and calls the app callback.
        TOPAgreementManager.getAgreementEntity(userData.getId(), new TOPCallback<TOPAgreementEntity>() {
            @Override
            public void onSuccess(final TOPAgreementEntity gpAgreementEntity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean agreementChecked = false;
                        // A null entity, which is also what the failure path passes, counts as not
                        // agreed.
                        if (gpAgreementEntity != null) {
                            agreementChecked = gpAgreementEntity.agreementChecked;
                        }
                        // When agreement checking is on and the user has not agreed, the agreement
                        // screen opens and the app callback is not called here. Otherwise the
                        // first-login flag is cleared, and either the welcome screen opens or,
                        // when welcome toasts are off, success is logged and the callback gets the
                        // user data directly.
                        if (TOPStaticChannelConfig.isAgreementCheck() && !agreementChecked) {
                            Intent agreementIntent = new Intent(activity, TOPAgreementActivity.class);
                            activity.startActivity(agreementIntent);
                            activity.overridePendingTransition(0, 0);
                        } else {
                            // Clearing the flag here, rather than when login starts, means a login
                            // that stops at the agreement screen still counts as a first login for
                            // the first-time check in login.
                            TOPSPUtils.setFirstLogin(activity.getApplication(), false);
                            if (TOPStaticChannelConfig.isWelcomeToast()) {
                                Intent loginSuccessIntent = new Intent(activity, TOPLoginSuccessActivity.class);
                                activity.startActivity(loginSuccessIntent);
                                activity.overridePendingTransition(0, 0);
                            } else {
                                TOPLogEventUtils.uploadLoginLog("onSuccess", "finishLogin", Constants.currentLoginType, Constants.traceId, 0, true, null);
                                if (loginCallback != null) {
                                    loginCallback.onSuccess(userData);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(TOPError topError) {
                // A failed lookup is taken as a missing record, so the login goes on as not agreed.
                onSuccess(null);
            }
        });
    }

    /**
     * 注册退出登录回调
     *
     * @param logoutCallback 退出登录的回调
     */
    @Override
    public void registerLogoutCallback(TOPCallback<Boolean> logoutCallback) {
        // The logout callback is stored under LOGOUT_REQUEST_CODE, and logout reads it back by
        // that code.
        TOPCallbackManager.registerLogoutCallback(CallbackRequestCode.LOGOUT_REQUEST_CODE, logoutCallback);
    }

    /**
     * 解除注册退出登录监听回调
     */
    @Override
    public void unregisterLogoutCallback() {
        TOPCallbackManager.unregisterLogoutCallback(CallbackRequestCode.LOGOUT_REQUEST_CODE);
    }

    /**
     * 退出登录
     *
     * @param activity 上下文
     */
    @Override
    public void logout(final Activity activity) {

        // The app's logout callback is read at call time and may be null. In that case the logout
        // still runs, but no result is delivered.
        final TOPCallback logoutCallback = TOPCallbackManager.getLogoutCallback(CallbackRequestCode.LOGOUT_REQUEST_CODE);

        // A wrapper that passes on one result and then unregisters itself. It is registered before
        // logout is called so that a result which arrives straight away is not missed.
        TOPApiManager.getInstance().registerLogoutCallback(new TOPCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean isSuccess) {
                if (logoutCallback != null) {
                    logoutCallback.onSuccess(isSuccess);
                }
                TOPApiManager.getInstance().unregisterLogoutCallback();
            }

            @Override
            public void onFailed(TOPError topError) {
                if (logoutCallback != null) {
                    logoutCallback.onFailed(topError);
                }
                TOPApiManager.getInstance().unregisterLogoutCallback();
            }
        });

        // Logout does not check initialization first, unlike login.
        TOPApiManager.getInstance().logout(activity);
    }

    /**
     * 进入账号中心页面
     *
     * @param activity            上下文
     */
    @Override
    public void enterUserCenter(Activity activity) {
        // The account center opens only after a successful init and while Constants.logged is
        // true. In either failing case no callback is made; the second case only logs NO_LOGIN.
        if (initFailed()) {
            return;
        }
        if (!Constants.logged) {
            TOPLog.e("NO_LOGIN");
            return;
        }
        Intent intent = new Intent(activity, TOPAccountCenterActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * 获取用户信息
     *
     * @param callback 结果回调
     */
    @Override
    public void getUserInfo(TOPCallback<TOPUserInfo> callback) {
        // Passes the callback unchanged; no init check or wrapping is done here.
        TOPApiManager.getInstance().getUserInfo(callback);
    }

    /**
     * 获取用户绑定列表
     *
     * @param callback 结果回调
     */
    @Override
    public void getUserBindInfo(TOPCallback<List<String>> callback) {
         // Returns the bound platform list through the callback, again passed straight to
         // TOPApiManager.
         TOPApiManager.getInstance().getUserBindInfo(callback);
    }

    /**
     * 注册监听账号中心关闭状态回调
     *
     * @param userCenterCloseCallback 关闭账号中心的回调
     */
    @Override
    public void registerUserCenterCloseCallback(TOPCallback<Boolean> userCenterCloseCallback) {
        // Stored under USER_CENTER_CLOSE_REQUEST_CODE; nothing in this class reads it back.
        TOPCallbackManager.registerUserCenterCloseCallback(CallbackRequestCode.USER_CENTER_CLOSE_REQUEST_CODE, userCenterCloseCallback);
    }

    /**
     * 解除注册监听账号中心关闭状态回调
     */
    @Override
    public void unregisterUserCenterCloseCallback() {
        TOPCallbackManager.unregisterUserCenterCloseCallback(CallbackRequestCode.USER_CENTER_CLOSE_REQUEST_CODE);
    }
    /**
     * 注册监听绑定状态回调
     *
     * @param bindStatusCallback 绑定回调
     */
    @Override
    public void registerBindStatusCallback(TOPBindCallback bindStatusCallback) {
        // Stored under BIND_REQUEST_CODE and read back when bindPlatform starts.
        TOPCallbackManager.registerBindStatusCallback(CallbackRequestCode.BIND_REQUEST_CODE, bindStatusCallback);
    }

    /**
     * 解除监听绑定状态回调
     */
    @Override
    public void unregisterBindStatusCallback() {
        TOPCallbackManager.unregisterBindStatusCallback(CallbackRequestCode.BIND_REQUEST_CODE);
    }

    /**
     * 进行平台的绑定操作
     *
     * @param activity     上下文
     * @param type         需要绑定的平台类型
     */
    @Override
    public void bindPlatform(Activity activity, PlatformTypeEnum type) {
        // Uses the same capture-and-wrap pattern as logout, with the app's bind callback read at
        // call time.
        final TOPBindCallback bindStatusCallback = TOPCallbackManager.getBindStatusCallback(CallbackRequestCode.BIND_REQUEST_CODE);
        TOPApiManager.getInstance().registerBindStatusCallback(new TOPBindCallback() {

            @Override
            public void onSuccess(PlatformTypeEnum platformType, TOPBindData bindData) {
                if (bindStatusCallback != null) {
                    bindStatusCallback.onSuccess(platformType, bindData);
                }
                try {
                    // After a successful bind, user info is requested again with a null callback.
                    // This call and the unregister are inside try/catch, so an exception from
                    // either does not reach the code that delivered the bind result.
                    TOPApiManager.getInstance().getUserInfo(null);
                    TOPApiManager.getInstance().unregisterBindStatusCallback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(PlatformTypeEnum type, TOPError topError) {
                if (bindStatusCallback != null) {
                    bindStatusCallback.onFailed(type, topError);
                }
                // On failure the wrapper unregisters itself outside any try block.
                TOPApiManager.getInstance().unregisterBindStatusCallback();

            }
        });

        // The bind starts only after the wrapper is registered.
        TOPApiManager.getInstance().bindPlatform(activity, type);

    }

    /**
     * 发起应用内支付
     *
     * @param activity      上下文
     * @param payParameters 支付所需的参数
     * @param roleInfo      角色信息
     * @param payCallback   支付回调监听器
     */
    @Override
    public void pay(final Activity activity, TOPPayParameters payParameters, TOPRoleInfo roleInfo, TOPCallback<TOPPaymentData> payCallback) {
        // Unlike login, logout and bind, payment passes the caller's callback straight through,
        // with no wrapper and no use of TOPCallbackManager.
        TOPApiManager.getInstance().pay(activity, payParameters, roleInfo, payCallback);
    }


    @Override
    public void querySkuDetailsOut(final Activity activity, List<String> skuList, TOPCallback<String> queryCallback) {
        // The SKU list and callback go unchanged to TOPApiManager.
        TOPApiManager.getInstance().querySkuDetailsOut(activity, skuList, queryCallback);

    }

    /**
     * 上报事件
     *
     * @param event_id    事件id
     * @param event_key   事件名称
     * @param event_value 事件结果
     */
    @Override
    public void onEvent(String event_id, String event_key, String event_value) {
        // The three strings are passed on as given.
        TOPApiManager.getInstance().onEvent(event_id, event_key, event_value);
    }

    /*------------------------------activity生命周期------------------------------*/

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        // Each lifecycle method passes its arguments unchanged to the TOPApiManager method of the
        // same name.
        TOPApiManager.getInstance().onCreate(context, savedInstanceState);
    }

    @Override
    public void onStart(Context context) {
        TOPApiManager.getInstance().onStart(context);
    }

    @Override
    public void onResume(Context context) {
        TOPApiManager.getInstance().onResume(context);
    }

    @Override
    public void onPause(Context context) {
        TOPApiManager.getInstance().onPause(context);
    }

    @Override
    public void onStop(Context context) {
        TOPApiManager.getInstance().onStop(context);
    }

    @Override
    public void onRestart(Context context) {
        TOPApiManager.getInstance().onRestart(context);
    }

    @Override
    public void onDestroy(Context context) {
        TOPApiManager.getInstance().onDestroy(context);
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        TOPApiManager.getInstance().onNewIntent(context, intent);
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // The request code, result code and intent are passed through as given, with no filtering
        // by code.
        TOPApiManager.getInstance().onActivityResult(context, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        TOPApiManager.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }

    /**
     * Used only by login and enterUserCenter. It logs an error telling the developer to call init
     * first, and returns true while TOPInitManager does not report a successful init.
     */
    private boolean initFailed() {
        if (!TOPInitManager.getInstance().isInitSuccess()) {
            TOPLog.e("您的初始化未完成，请在先调用init(Context context, String appId, TOPCallback<Boolean> callback);进行初始化操作");
            return true;
        }
        return false;
    }

}
