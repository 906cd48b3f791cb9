/*
 * Runs a login from a stored token without showing any choices. It marks the login type as token,
 * registers a one-off login callback with the shared API manager and then asks the manager to log
 * in automatically. On success, the user's agreement record decides the next step: open the
 * agreement screen, open the welcome screen, or report success straight to the caller's callback.
 * On failure it shows the error, then either opens the login chooser when more than one login type
 * is configured or reports the failure. Every path ends in finish, which unregisters the callback.
 */
package com.dradatro.topsdk.sdk.ui;

import android.content.Intent;

import com.dradatro.topsdk.api.TOPApiManager;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.manager.TOPCallbackManager;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.config.TOPStaticChannelConfig;
import com.dradatro.topsdk.core.dialog.TOPBaseActivity;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.util.TOPLogEventUtils;
import com.dradatro.topsdk.core.widget.CustomToast;
import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.sdk.commom.CallbackRequestCode;
import com.dradatro.topsdk.sdk.room.TOPAgreementEntity;
import com.dradatro.topsdk.sdk.room.TOPAgreementManager;

import java.util.List;

public class TOPAutoLoginActivity extends TOPBaseActivity {
    /**
     * The caller's login callback, stored under the login request code. It can be null, so each
     * use checks it first.
     */
    private TOPCallback<TOPUserInfo> loginCallback;
    private TOPApiManager apiGameManager;

    @Override
    protected int getLayoutId() {
        return R.layout.top_auto_login_activity;
    }

    @Override
    protected void initView() {
        apiGameManager = TOPApiManager.getInstance();
    }

    @Override
    protected void bindListener() {
        loginCallback = TOPCallbackManager.getLoginCallback(CallbackRequestCode.LOGIN_REQUEST_CODE);
    }

    @Override
    protected boolean isBackFinish() {
        return false;
    }

    @Override
    protected void initData() {
        // currentLoginType is shared static state that the log uploads below read back, so it has
        // to be set before autoLogin starts.
        Constants.currentLoginType = "TOKEN";
        autoLogin();
    }

    private void autoLogin() {
        // The listener is registered before autoLogin is called, so it is already in place when
        // the result comes back.
        apiGameManager.registerLoginCallback(new TOPCallback<TOPUserInfo>() {
            @Override
            public void onSuccess(TOPUserInfo userData) {
                startNextActivity(userData);
            }
            @Override
            public void onFailed(TOPError topError) {
                // The toast is guarded so that a failure while showing it cannot stop the fallback
                // and finish below.
                try {
                    if (topError.getCode() == 4011) {
                        CustomToast.show(getApplicationContext(), topError.getMessage());
                    } else {
                        CustomToast.show(getApplicationContext(), topError.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<String> auth = TOPStaticChannelConfig.getAuth();
                // With two or more types, for example ["GUEST","GOOGLE"], the user falls back to
                // the chooser. With one type or a null list, the log records error 7206 while the
                // caller's callback gets the original topError.
                if (auth != null && auth.size() > 1) {
                    startActivity(new Intent(TOPAutoLoginActivity.this, TOPLoginActivity.class));
                } else {
                    TOPLogEventUtils.uploadLoginLog("autoLogin", "finishLogin", Constants.currentLoginType,
                            Constants.traceId, 0, false, TOPErrorUtils.getTopError(7206));
                    if (loginCallback != null) {
                        loginCallback.onFailed(topError);
                    }
                }
                // Runs after either branch and unregisters the login callback, so this listener
                // gets no further results.
                finish();
            }
        });
        apiGameManager.autoLogin(TOPAutoLoginActivity.this);
    }

    private void startNextActivity(final TOPUserInfo userData) {
        // The agreement record is looked up by user id. Its result is moved onto the UI thread
        // before any screen is started.
        TOPAgreementManager.getAgreementEntity(userData.getId(), new TOPCallback<TOPAgreementEntity>() {

            @Override
            public void onSuccess(final TOPAgreementEntity gpAgreementEntity) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean agreementChecked = false;
                        if (gpAgreementEntity != null) {
                            agreementChecked = gpAgreementEntity.agreementChecked;
                        }
                        // The agreement screen opens only when the channel requires agreement and
                        // the record is missing or unchecked. When the agreement or welcome screen
                        // is opened, the caller's callback is not called here.
                        if (TOPStaticChannelConfig.isAgreementCheck() && !agreementChecked) {
                            Intent intent = new Intent(TOPAutoLoginActivity.this, TOPAgreementActivity.class);
                            startActivity(intent);
                        } else {
                            if (TOPStaticChannelConfig.isWelcomeToast()) {
                                startActivity(new Intent(TOPAutoLoginActivity.this, TOPLoginSuccessActivity.class));
                            } else {
                                TOPLogEventUtils.uploadLoginLog("onSuccess", "finishLogin", Constants.currentLoginType,
                                        Constants.traceId, 0, true, null);
                                if (loginCallback != null) {
                                    loginCallback.onSuccess(userData);
                                }
                            }
                        }
                        finish();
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


    @Override
    public void finish() {
        // Unregistering is guarded so that an exception from it cannot skip super.finish.
        try {
            apiGameManager.unregisterLoginCallback();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }
}
