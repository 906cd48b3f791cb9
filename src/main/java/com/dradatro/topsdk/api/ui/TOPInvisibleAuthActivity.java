/*
 * A transparent activity runs one third-party authorization action, chosen by intent extras, and
 * reports the outcome to callbacks held by TOPCallbackManager. onCreate fetches the login and bind
 * callbacks, then getData reads the platform and action extras and calls execute. execute starts
 * doOauthVerify for auth or bind and deleteOauth for unbind, and one shared listener sends success
 * on to a server login, bind or unbind request and sends errors and cancels to the matching
 * callback. Each path that ends the flow calls finish, which releases the authorize API and closes
 * with no animation.
 */
package com.dradatro.topsdk.api.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.dradatro.topsdk.api.bean.TOPBindData;
import com.dradatro.topsdk.api.bean.TOPBindStatusData;
import com.dradatro.topsdk.api.bean.TOPLoginParameter;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.listener.TOPBindCallback;
import com.dradatro.topsdk.api.manager.TOPCallbackManager;
import com.dradatro.topsdk.api.net.TOPNetApi;
import com.dradatro.topsdk.api.util.TOPSPUtils;
import com.dradatro.topsdk.core.authorize.TOPAuthorizeApi;
import com.dradatro.topsdk.core.bean.TOPAuthorizeData;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.common.TOPDictionaryUtils;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.listener.TOPAuthListener;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.util.TOPLogEventUtils;

/**
 * Description: 透明的Auth页面，负责调用第三方登录并返回结果
 */
public class TOPInvisibleAuthActivity extends Activity {


    /**
     * Intent extra keys and the accepted action values; an ACTION extra other than the three
     * values below makes execute start nothing.
     */
    public static final String PLATFORM_TYPE = "PlatformType";
    public static final String ACTION = "action";
    public static final String ACTION_AUTH = "auth";
    public static final String ACTION_BIND = "bind";
    public static final String ACTION_UNBIND = "unbind";

    /**
     * Stays null when PlatformTypeEnum.isExist rejects the extra, because getData still calls
     * execute in that case.
     */
    private PlatformTypeEnum platformType;
    /**
     * Selects which callback receives results in actionFailed and in the listener; an unrecognised
     * action reaches no callback.
     */
    private String actionString;

    /**
     * 第三方授权API
     */
    private TOPAuthorizeApi authorizeApi;

    /**
     * 登录回调
     */
    private TOPCallback<TOPUserInfo> loginCallback;

    /**
     * 账号绑定回调
     */
    private TOPBindCallback bindStatusCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained first so that onNewIntent, onActivityResult and finish, which all null-check
        // it, can forward to it.
        authorizeApi = TOPAuthorizeApi.get(TOPInvisibleAuthActivity.this);

        // A tap on the content area closes the page through finish only, so no callback is told
        // anything.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //初始化回调
        loginCallback = TOPCallbackManager.getLoginCallback(TOPCallbackManager.RequestCodeOffset.Login.toRequestCode());
        bindStatusCallback = TOPCallbackManager.getBindStatusCallback(TOPCallbackManager.RequestCodeOffset.BindStatus.toRequestCode());
        //获取数据，如果参数有问题，直接回调失败
        getData();

    }

    /**
     * 获取数据，如果参数有问题，关闭页面并回调失败
     */
    private void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            String platformString = intent.getStringExtra(PLATFORM_TYPE);
            actionString = intent.getStringExtra(ACTION);
            // An empty or missing platform fails with 7201 and a null intent fails with 7202; in
            // both cases the page is finished before the callback runs.
            if (TextUtils.isEmpty(platformString)) {
                finish();
                actionFailed(TOPErrorUtils.getTopError(7201));
            } else {
                // valueOf needs the constant name, so the extra is upper-cased first; "guest"
                // becomes GUEST, provided isExist accepts it.
                if (PlatformTypeEnum.isExist(platformString)) {
                    //获取类型
                    platformType = PlatformTypeEnum.valueOf(platformString.toUpperCase());
                }
                //开始授权
                execute();
            }

        } else {
            finish();
            actionFailed(TOPErrorUtils.getTopError(7202));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the new intent and the chosen platform to the authorize API, which may need them
        // to complete an authorization returning through a new intent.
        if (authorizeApi != null) {
            authorizeApi.onNewIntent(TOPInvisibleAuthActivity.this, platformType, intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TOPLog.d("onResume");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TOPLog.d("onRestart");
        // On returning to this page, Snapchat is checked for a cancel at once, and TikTok is
        // checked after a 1000 ms delay on the main looper.
        if (PlatformTypeEnum.SNAPCHAT == platformType) {
            authCancel();
        } else if (PlatformTypeEnum.TIKTOK == platformType) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    authCancel();
                }
            }, 1000);
        }
    }

    private void authCancel() {
        if (authorizeApi != null) {
            // When the API reports a cancel, the page closes and 7203 is reported; otherwise only
            // a log is written and the page keeps waiting.
            if (authorizeApi.isAuthorizeCancel(TOPInvisibleAuthActivity.this, platformType)) {
                finish();
                actionFailed(TOPErrorUtils.getTopError(7203));
                TOPLog.d(platformType.getType() + " user cancel authorize");
            } else {
                TOPLog.d(platformType.getType() + " authorize progressing");
            }
        }
    }

    /**
     * Reports only for auth and bind; an unbind or unknown action gets no callback from here,
     * unlike the listener's onError, which also covers unbind.
     */
    private void actionFailed(TOPError error) {
        if (ACTION_AUTH.equals(actionString)) {
            if (loginCallback != null) {
                loginCallback.onFailed(error);
            }
        } else if (ACTION_BIND.equals(actionString)) {
            if (bindStatusCallback != null) {
                bindStatusCallback.onFailed(platformType, error);
            }
        }
    }

    private void execute() {
        TOPAuthListener listener = new TOPAuthListener() {
            @Override
            public void onStart(PlatformTypeEnum target) {

            }

            @Override
            public void onSuccess(PlatformTypeEnum target, int requestCode, TOPAuthorizeData data) {
                // Each success is logged as "authResult" before it is routed by action.
                saveLog(actionString, "authResult", target, true, null);
                if (ACTION_AUTH.equals(actionString)) {
                    //授权成功回调
                    if (PlatformTypeEnum.EMAIL == target) {
                        try {
                            TOPNetApi.getInstance().getUserInfo(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                        //邮箱登录，回调直接获取登录信息
                        if (loginCallback != null) {
                            loginCallback.onSuccess(TOPSPUtils.getUserInfo4SP(TOPInvisibleAuthActivity.this.getApplicationContext()));
                        }
                        return;
                    }
                    TOPLoginParameter parameter;
                    // GUEST logs in with type "GUEST" and other platforms with "AUTHORIZATION";
                    // the platform type string and the authType from the authorize data follow,
                    // and the token is set before the request.
                    if (PlatformTypeEnum.GUEST == target) {
                        parameter = new TOPLoginParameter(
                                "GUEST",
                                ((target == null) ? "" : target.getType()),
                                data.getAuthType());
                    } else {
                        parameter = new TOPLoginParameter(
                                "AUTHORIZATION",
                                ((target == null) ? "" : target.getType()),
                                data.getAuthType());
                    }
                    parameter.setAccessToken(data.getToken());
                    requestLogin(parameter);
                } else if (ACTION_BIND.equals(actionString)) {
                    // Bind and unbind send target.getType() to the server, and their own callbacks
                    // report platformType.
                    requestBind(target.getType(), data);
                } else if (ACTION_UNBIND.equals(actionString)) {
                    requestUnbind(target.getType());
                }
            }

            @Override
            public void onError(PlatformTypeEnum target, int requestCode, TOPError error) {
                // Closes the page first, logs the failure, and then passes the same error to the
                // login callback, or to the bind callback for bind and unbind.
                finish();
                saveLog(actionString, "authResult", target, false, error);
                if (ACTION_AUTH.equals(actionString)) {
                    //授权失败回调
                    if (loginCallback != null) {
                        loginCallback.onFailed(error);
                    }
                } else if (ACTION_BIND.equals(actionString) || ACTION_UNBIND.equals(actionString)) {
                    //绑定或解绑失败回调
                    if (bindStatusCallback != null) {
                        bindStatusCallback.onFailed(target, error);
                    }
                }
            }

            @Override
            public void onCancel(PlatformTypeEnum target, int requestCode) {
                finish();
                saveLog(actionString, "authResult", target, false, TOPErrorUtils.getTopError(7203));
                //授权取消回调
                if (target == PlatformTypeEnum.EMAIL) {
                    if (loginCallback != null && requestCode == 22) {
                        loginCallback.onFailed(TOPErrorUtils.getTopError(7777));
                    }
                    return;
                }
                // For other platforms a cancel is reported as error 7203, just as authCancel
                // reports it.
                if (ACTION_AUTH.equals(actionString)) {
                    //授权取消回调
                    if (loginCallback != null) {
                        loginCallback.onFailed(TOPErrorUtils.getTopError(7203));
                    }
                } else if (ACTION_BIND.equals(actionString) || ACTION_UNBIND.equals(actionString)) {
                    //绑定或解绑取消回调
                    if (bindStatusCallback != null) {
                        bindStatusCallback.onFailed(target, TOPErrorUtils.getTopError(7203));
                    }
                }
            }
        };
        // Auth and bind both run the same verify flow; they differ only in what onSuccess does
        // with the token.
        if (ACTION_AUTH.equals(actionString) || ACTION_BIND.equals(actionString)) {
            //进行授权
            authorizeApi.doOauthVerify(TOPInvisibleAuthActivity.this, platformType, listener);
        } else if (ACTION_UNBIND.equals(actionString)) {
            //进行授权，执行第三方解绑
            authorizeApi.deleteOauth(TOPInvisibleAuthActivity.this, platformType, listener);
        }
    }

    /**
     * 请求三方登录
     *
     * @param parameter {@link TOPLoginParameter}
     */
    private void requestLogin(TOPLoginParameter parameter) {
        // On success the user info is saved to SharedPreferences before finish and the callback,
        // so a caller reading it in onSuccess already sees the new user.
        TOPNetApi.getInstance().login(parameter, new TOPCallback<TOPUserInfo>() {

            @Override
            public void onSuccess(TOPUserInfo data) {
                //登录成功，先将Token存到SP
                TOPSPUtils.saveUserInfoToSP(TOPInvisibleAuthActivity.this.getApplicationContext(), data);
                //关页面
                finish();
                //登录成功通知，让游戏开始
                if (loginCallback != null) {
                    loginCallback.onSuccess(data);
                }
            }

            @Override
            public void onFailed(TOPError error) {
                //登录失败清空数据
                try {
                    // Failure clears stored user data; an exception while clearing is printed and
                    // the failure is still reported.
                    TOPSPUtils.clearSpUserData(TOPInvisibleAuthActivity.this.getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //关页面
                finish();
                //登录失败通知
                if (loginCallback != null) {
                    loginCallback.onFailed(error);
                }
            }
        });
    }

    /**
     * 请求绑定
     *
     * @param bindType {@link PlatformTypeEnum#getType()}
     * @param data     {@link TOPAuthorizeData}
     */
    private void requestBind(final String bindType, TOPAuthorizeData data) {
        // Sends the authorize data's authType and token; success reports TOPBindData with status
        // 1, where requestUnbind reports 0.
        TOPNetApi.getInstance().bindPlatform(bindType, data.getAuthType(), data.getToken(),
                new TOPCallback<TOPBindStatusData>() {

                    @Override
                    public void onSuccess(TOPBindStatusData data) {
                        //关页面
                        finish();
                        if (bindStatusCallback != null) {
                            bindStatusCallback.onSuccess(platformType, new TOPBindData(bindType, 1));
                        }
                    }

                    @Override
                    public void onFailed(TOPError error) {
                        // For 4006 and 4009, the stored message for that code is used as a format
                        // template, filled with the platform's display string from
                        // TOPDictionaryUtils; if the lookup or the format throws, the server's
                        // error is passed on unchanged.
                        if (error != null && (error.getCode() == 4006
                                || error.getCode() == 4009)) {
                            try {
                                error = new TOPError(
                                        error.getCode(),
                                        String.format(
                                                TOPErrorUtils.getTopError(error.getCode()).getMessage(),
                                                getString(TOPDictionaryUtils.getStringId(platformType.getType()))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        //关页面
                        finish();
                        if (bindStatusCallback != null) {
                            bindStatusCallback.onFailed(platformType, error);
                        }
                    }
                });
    }

    /**
     * 请求解绑
     *
     * @param unbindType {@link PlatformTypeEnum#getType()}
     */
    private void requestUnbind(final String unbindType) {
        // No authorize data is needed here; deleteOauth has already run, and the server is then
        // asked to drop the binding by type.
        TOPNetApi.getInstance().unbindPlatform(unbindType, new TOPCallback<TOPBindStatusData>() {
            @Override
            public void onSuccess(TOPBindStatusData data) {
                //关页面
                finish();
                if (bindStatusCallback != null) {
                    bindStatusCallback.onSuccess(platformType, new TOPBindData(unbindType, 0));
                }
            }

            @Override
            public void onFailed(TOPError error) {
                //关页面
                finish();
                if (bindStatusCallback != null) {
                    bindStatusCallback.onFailed(platformType, error);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (authorizeApi != null) {
            // Results from activities started by the third-party flow go back to the authorize
            // API, which then calls the listener.
            authorizeApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        TOPLog.d("finish");
        // Each exit, the content tap included, releases the authorize API before the activity
        // closes.
        if (authorizeApi != null) {
            authorizeApi.release();
        }
        super.finish();
        // Called after super.finish to turn off the exit animation, so the transparent page leaves
        // without a visible transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        TOPLog.d("onDestroy");
        super.onDestroy();
    }

    private void saveLog(String action, String job, PlatformTypeEnum target, boolean success, TOPError error) {
        // A null target is sent as an empty platform string; the trace id comes from Constants and
        // the fifth argument is always 0.
        TOPLogEventUtils.uploadLoginLog(action, job, (target == null) ? "" : target.getType(), Constants.traceId, 0, success, error);
    }

}
