/*
 * Shows a welcome panel after a successful login, then closes itself and reports the signed-in
 * user to the login callback. initView slides the panel in, and the end of that animation starts a
 * 1.5-second timer. When the timer finishes, the panel slides out, and the end of the slide-out
 * logs the login, finishes the activity and hands the last signed-in user to the callback. The
 * change-account button breaks this chain: it clears the stored user and reopens the login screen.
 * The timer is the only state shared across these steps, and finish() cancels it.
 */
package com.dradatro.topsdk.sdk.ui;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatro.topsdk.api.TOPApiManager;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.manager.TOPCallbackManager;
import com.dradatro.topsdk.api.util.TOPSPUtils;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.config.TOPStaticChannelConfig;
import com.dradatro.topsdk.core.dialog.TOPBaseActivity;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.util.TOPLogEventUtils;
import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.sdk.commom.CallbackRequestCode;

public class TOPLoginSuccessActivity extends TOPBaseActivity {

    /**
     * Created only once the slide-in animation ends, and set back to null by timerCancel so that a
     * second cancel does nothing.
     */
    private CountDownTimer timer;
    private TextView tvNickName;
    private ImageView btnChangeAccount;
    private LinearLayout llLoginSuccess;
    /**
     * Looked up by the login request code; when it is null, the slide-out still finishes the
     * activity but no success is delivered.
     */
    private TOPCallback<TOPUserInfo> loginCallback;

    @Override
    protected int getLayoutId() {
        return R.layout.top_login_success_activity;
    }

    @Override
    protected void initView() {
        loginCallback = TOPCallbackManager.getLoginCallback(CallbackRequestCode.LOGIN_REQUEST_CODE);
        llLoginSuccess = findViewById(R.id.ll_login_success);
        tvNickName = findViewById(R.id.tv_nick_name);
        btnChangeAccount = findViewById(R.id.btn_change_account);
        llLoginSuccess.startAnimation(getAnimation(true));
        // The change-account button appears only when the auth config holds more than one entry; a
        // null config or a size of 1 hides it.
        if (TOPStaticChannelConfig.getAuth() != null && TOPStaticChannelConfig.getAuth().size() > 1) {
            btnChangeAccount.setVisibility(View.VISIBLE);
        } else {
            btnChangeAccount.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the slide-in or slide-out animation and attaches a listener that drives the next
     * step, so the show/hide sequence lives entirely in this callback chain.
     */
    private Animation getAnimation(final boolean isShow) {
        Animation animation;
        if (isShow) {
            animation = AnimationUtils.loadAnimation(this, R.anim.top_slide_in_up);
        } else {
            animation = AnimationUtils.loadAnimation(this, R.anim.top_slide_out_up);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The button is disabled for the length of either animation and re-enabled at its
                // end, so the account cannot be switched mid-transition.
                btnChangeAccount.setEnabled(false);
                if (!isShow) {
                    llLoginSuccess.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btnChangeAccount.setEnabled(true);
                if (isShow) {
                    startTimer();
                } else {
                    // Logged before finish() so the success entry is recorded even though the
                    // activity is closing; the user is then read back from storage for the
                    // callback.
                    TOPLogEventUtils.uploadLoginLog("onAnimationEnd", "finishLogin", Constants.currentLoginType, Constants.traceId, 0L, true, null);
                    finish();
                    if (loginCallback != null) {
                        loginCallback.onSuccess(TOPApiManager.getInstance().getLastSignedInUserData(getApplicationContext()));
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animation;
    }

    @Override
    protected void bindListener() {
        // 切换账号
        btnChangeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored user data is cleared first so the login screen starts fresh, and the log
                // records this exit as a failure with error 7206.
                TOPSPUtils.clearSpUserData(TOPLoginSuccessActivity.this);
                TOPLogEventUtils.uploadLoginLog("changeAccount", "finishLogin", Constants.currentLoginType, Constants.traceId, 0L, false, TOPErrorUtils.getTopError(7206));
                startActivity(new Intent(TOPLoginSuccessActivity.this, TOPLoginActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // The nickname comes from the shared-preference copy of the user name, not from the
        // callback.
        tvNickName.setText(getString(R.string.top_user_welcome, TOPSPUtils.getUserName(this)));
    }

    /**
     * 登陆成功界面展示动画效果
     */
    private void startTimer() {
        // A one-shot 1500 ms delay; onTick is empty, so only onFinish matters.
        timer = new CountDownTimer(1500, 1500) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if (llLoginSuccess != null) {
                    llLoginSuccess.startAnimation(getAnimation(false));
                }
            }
        }.start();
    }

    @Override
    public void finish() {
        // Cancelling first stops a pending onFinish from starting the slide-out on an activity
        // that is already closing.
        timerCancel();
        super.finish();
    }

    private void timerCancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected boolean isBackFinish() {
        return false;
    }
}
