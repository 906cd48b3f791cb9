/*
 * Lets the user reset an email account's password: first request a code, then submit email, code
 * and new password. doWithSend and doWithSubmit validate the fields locally, show a loading state
 * and call TOPEmailNetApi, and the network callback dismisses the loading state. A successful code
 * request starts a 60-second countdown that keeps the send button disabled until it ends. A
 * successful reset shows a toast and closes the screen.
 */
package com.dradatro.topsdk.email.ui;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.dialog.TOPBaseActivity;
import com.dradatro.topsdk.core.util.RegexUtils;
import com.dradatro.topsdk.core.util.TopCallbackManager;
import com.dradatro.topsdk.core.widget.CustomToast;
import com.dradatro.topsdk.email.R;
import com.dradatro.topsdk.email.callback.EmailCallback;
import com.dradatro.topsdk.email.net.TOPEmailNetApi;

public class TOPEmailForgetPasswordActivity extends TOPBaseActivity {

    /**
     * Field names match the view ids they are bound to, and they stay null until initView assigns
     * them.
     */
    ImageView top_iv_back, top_iv_close;
    EditText top_et_email, top_et_code, top_et_password;
    TextView top_tv_send, top_tv_submit;
    ToggleButton top_tb_eye;

    //倒计时工具类
    private CountDownTimer cdTimer = new CountDownTimer(60000, 1000) {
        // The timer runs for 60000 ms, ticks every 1000 ms, and is started only after a code was
        // sent. Each tick shows the remaining whole seconds; for example, 42500 ms left shows
        // "42s" because the long division drops the fraction.
        @Override
        public void onTick(long millisUntilFinished) {
            String showTime = millisUntilFinished / 1000 + "s";
            top_tv_send.setText(showTime);
            // Clickability and the grey background are reapplied on every tick, so the button
            // stays disabled for the whole countdown.
            top_tv_send.setClickable(false);
            top_tv_send.setBackgroundResource(R.drawable.top_shape_gry_btn_bg);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is enabled again, relabelled as resend and given
            // back its yellow background.
            top_tv_send.setClickable(true);
            top_tv_send.setText(getString(R.string.top_resend));
            top_tv_send.setBackgroundResource(R.drawable.top_shape_yellow_btn_bg);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.top_email_forgot_password_activity;
    }

    @Override
    protected void initView() {
        top_iv_back = findViewById(R.id.top_iv_back);
        top_iv_close = findViewById(R.id.top_iv_close);
        top_et_email = findViewById(R.id.top_et_email);
        top_et_code = findViewById(R.id.top_et_code);
        top_tv_send = findViewById(R.id.top_tv_send);
        top_et_password = findViewById(R.id.top_et_password);
        top_tb_eye = findViewById(R.id.top_tb_eye);
        top_tv_submit = findViewById(R.id.top_tv_submit);

    }

    @Override
    protected void bindListener() {
        top_iv_back.setOnClickListener(clickListener);
        top_iv_close.setOnClickListener(clickListener);
        top_tv_send.setOnClickListener(clickListener);
        top_tv_submit.setOnClickListener(clickListener);
        top_tb_eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //选择，可见
                    top_et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //不选中，不可见
                    top_et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //切换后将EditText光标置于末尾
                top_et_password.setSelection(top_et_password.getText().length());
            }
        });
    }

    @Override
    protected void initData() {
        // Applies the base class's no-space setting to the password field only.
        setEditTextNoSpace(top_et_password);
    }


    @Override
    public void onCustomClicks(View v) {
        int id = v.getId();
        // Back only finishes this screen. Close also dispatches the "email_close" key, the same
        // key under which TOPEmailLoginActivity registers a handler that finishes it with result
        // 22.
        if (id == R.id.top_iv_back) {
            finish();
        } else if (id == R.id.top_iv_close) {
            TopCallbackManager.getInstance().getCallback().callback("email_close", null);
            finish();
        } else if (id == R.id.top_tv_send) {
            doWithSend();
        } else if (id == R.id.top_tv_submit) {
            doWithSubmit();
        }
    }

    private void doWithSend() {
        // Checks run in order and stop at the first failure with a toast: empty email, then email
        // format. The address is validated as typed but sent trimmed.
        if (TextUtils.isEmpty(top_et_email.getText())) {
            CustomToast.show(this, getString(R.string.top_tip_email_login_email_no_full));
            return;
        }
        if (!RegexUtils.isEmail(top_et_email.getText().toString())) {
            CustomToast.show(this, getString(R.string.top_tip_email_login_email));
            return;
        }
        showLoading();
        TOPEmailNetApi.getInstance().sendVerificationCode(top_et_email.getText().toString().trim(), new EmailCallback() {
            @Override
            public void onSuccess() {
                dismissLoading();
                // The countdown starts only after the server accepted the request, so a failed
                // send leaves the button clickable for an immediate retry.
                cdTimer.start();
            }

            @Override
            public void onFailed(TOPError error) {
                dismissLoading();
                CustomToast.show(TOPEmailForgetPasswordActivity.this, error.getMessage());
            }
        });
    }

    private void doWithSubmit() {
        // Same first-failure order as doWithSend, followed by empty code, empty password and
        // password format checks. Nothing is sent until all of them pass.
        if (TextUtils.isEmpty(top_et_email.getText())) {
            CustomToast.show(this, getString(R.string.top_tip_email_login_email_no_full));
            return;
        }
        if (!RegexUtils.isEmail(top_et_email.getText().toString())) {
            CustomToast.show(this, getString(R.string.top_tip_email_login_email));
            return;
        }
        if (TextUtils.isEmpty(top_et_code.getText())) {
            CustomToast.show(this, getString(R.string.top_tip_email_login_code_no_full));
            return;
        }
        if (TextUtils.isEmpty(top_et_password.getText())) {
            CustomToast.show(this, getString(R.string.top_tip_email_login_pwd_no_full));
            return;
        }
        if (!RegexUtils.isPWD(top_et_password.getText().toString())) {
            CustomToast.show(this, getString(R.string.top_tip_email_login_pwd));
            return;
        }

        showLoading();
        // Email, password and code are each trimmed before sending, and emailResetPwd hashes the
        // password.
        TOPEmailNetApi.getInstance().emailResetPwd(top_et_email.getText().toString().trim(),
                top_et_password.getText().toString().trim(),
                top_et_code.getText().toString().trim(),
                new EmailCallback() {
                    @Override
                    public void onSuccess() {
                        dismissLoading();
                        CustomToast.show(TOPEmailForgetPasswordActivity.this, getString(R.string.top_tip_password_reset_successfully));
                        // Finishing after success returns to whichever screen started this one.
                        finish();
                    }

                    @Override
                    public void onFailed(TOPError error) {
                        dismissLoading();
                        CustomToast.show(TOPEmailForgetPasswordActivity.this, error.getMessage());
                    }
                });
    }

    @Override
    protected boolean isBackFinish() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cdTimer != null) {
            cdTimer.cancel();
        }
    }
}
