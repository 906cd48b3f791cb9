/*
 * Email sign-up screen: the user requests a verification code for an email address, then submits
 * the email, code and password to register. Registration success chains straight into a login with
 * the same field values; the login stores the user info and email in shared preferences, reports
 * "email_reg_login" to the callback held by TopCallbackManager, and closes the screen. A loading
 * indicator is shown before each network request and dismissed in its result callbacks. A
 * 60-second CountDownTimer locks the send button after each successful code request and is
 * cancelled in onDestroy.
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

import com.dradatro.topsdk.core.TOPInitManager;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.dialog.TOPBaseActivity;
import com.dradatro.topsdk.core.util.RegexUtils;
import com.dradatro.topsdk.core.util.TopCallbackManager;
import com.dradatro.topsdk.core.widget.CustomToast;
import com.dradatro.topsdk.email.R;
import com.dradatro.topsdk.email.bean.TOPEmailUserInfo;
import com.dradatro.topsdk.email.callback.EmailCallback;
import com.dradatro.topsdk.email.callback.EmailLoginCallback;
import com.dradatro.topsdk.email.manager.TOPEmailSPUtils;
import com.dradatro.topsdk.email.net.TOPEmailNetApi;

public class TOPEmailSignUpActivity extends TOPBaseActivity {

    /**
     * Set in initView; bindListener and every click path dereference these views, so they are null
     * until initView has run.
     */
    ImageView top_iv_back;
    ImageView top_iv_close;
    EditText top_et_email;
    EditText top_et_code;
    TextView top_tv_send;
    EditText top_et_password;
    ToggleButton top_tb_eye;
    TextView top_tv_sign_up;

    @Override
    protected boolean isBackFinish() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.top_email_sign_up_activity;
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
        top_tv_sign_up = findViewById(R.id.top_tv_sign_up);
    }

    @Override
    protected void bindListener() {
        top_iv_back.setOnClickListener(clickListener);
        top_iv_close.setOnClickListener(clickListener);
        top_tv_send.setOnClickListener(clickListener);
        top_tv_sign_up.setOnClickListener(clickListener);

        // The checked state only switches between plain and masked display; the text in the
        // password field is never altered.
        top_tb_eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) { // 选中显示密码
                    top_et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else { // 否则隐藏密码
                    top_et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // 切换后将EditText光标置于末尾
                top_et_password.setSelection(top_et_password.getText().length());
            }
        });
    }

    @Override
    protected void initData() {
        // Only the password field gets the base class's no-space handling; the email and code
        // fields are left as typed and trimmed when sent.
        setEditTextNoSpace(top_et_password);
    }

    @Override
    public void onCustomClicks(View v) {
        int id = v.getId();
        if (id == R.id.top_iv_back) {
            finish();

        } else if (id == R.id.top_iv_close) {
            // Close reports "email_close" with no payload before finishing, while back finishes
            // without notifying the callback.
            TopCallbackManager.getInstance().getCallback().callback("email_close", null);
            finish();
        } else if (id == R.id.top_tv_send) {
            doWithSend();
        } else if (id == R.id.top_tv_sign_up) {
            doWithSubmit();
        }
    }

    /**
     * Checks the email for emptiness and then for a valid format on the trimmed text; the first
     * failure shows its toast and returns before any request is made.
     */
    private void doWithSend() {
        if (TextUtils.isEmpty(top_et_email.getText())) {
            CustomToast.show(this, getString(R.string.top_tip_email_login_email_no_full));
            return;
        }
        if (!RegexUtils.isEmail(top_et_email.getText().toString().trim())) {
            CustomToast.show(this, getString(R.string.top_tip_email_login_email));
            return;
        }
        showLoading();
        TOPEmailNetApi.getInstance().sendVerificationCode(top_et_email.getText().toString().trim(), new EmailCallback() {
            @Override
            public void onSuccess() {
                dismissLoading();
                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button enabled for an immediate retry.
                cdTimer.start();
            }

            @Override
            public void onFailed(TOPError error) {
                dismissLoading();
                CustomToast.show(TOPEmailSignUpActivity.this, error.getMessage());
            }
        });
    }

    /**
     * Checks run in a fixed order (email empty, email format, code empty, password empty, password
     * rule) and stop at the first failure, so only one toast appears; for example, a valid email
     * with an empty code shows only the code-missing message.
     */
    private void doWithSubmit() {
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

        // The loading indicator stays up after registration succeeds because onSuccess does not
        // dismiss it; login() dismisses it once the follow-up login finishes, so both requests
        // appear as one wait.
        showLoading();
        TOPEmailNetApi.getInstance().emailRegister(top_et_email.getText().toString().trim(),
                top_et_password.getText().toString().trim(),
                top_et_code.getText().toString().trim(),
                new EmailCallback() {
                    @Override
                    public void onSuccess() {
                        CustomToast.show(TOPEmailSignUpActivity.this, getString(R.string.top_tip_register_successfully));
                        login();
                    }

                    @Override
                    public void onFailed(TOPError error) {
                        dismissLoading();
                        CustomToast.show(TOPEmailSignUpActivity.this, error.getMessage());
                    }
                });

    }

    /**
     * Reads the email and password from the fields again rather than receiving them from the
     * registration call, so it logs in with whatever the fields hold when it runs.
     */
    private void login() {
        TOPEmailNetApi.getInstance().emailLogin(top_et_email.getText().toString().trim(),
                top_et_password.getText().toString().trim(), new EmailLoginCallback() {
                    @Override
                    public void onSuccess(TOPEmailUserInfo info) {
                        // A failure while saving to preferences is only logged, so the
                        // "email_reg_login" callback and finish still happen.
                        try {
                            TOPEmailSPUtils.saveUserInfoToSP(TOPInitManager.getInstance().getApplicationContext(), info);
                            TOPEmailSPUtils.saveEmailToSP(TOPInitManager.getInstance().getApplicationContext(),
                                    top_et_email.getText().toString().trim());  //保存邮箱
                        } catch (Exception e) {
                            TOPLog.e("emailSave To SP failed");
                        }
                        TopCallbackManager.getInstance().getCallback().callback("email_reg_login", null);
                        finish();
                        dismissLoading();
                    }

                    @Override
                    public void onFailed(TOPError error) {
                        // The screen closes even though login failed; registration has already
                        // succeeded by this point, and the server message is toasted.
                        dismissLoading();
                        finish();
                        CustomToast.show(TOPEmailSignUpActivity.this, error.getMessage());
                    }
                });
    }

    /**
     * Counts down 60000 ms with a tick every 1000 ms; integer division drops the fraction, so
     * 42700 ms left shows "42s". The button stays unclickable and grey while ticking, and onFinish
     * makes it clickable again with the resend text and yellow background.
     */
    private CountDownTimer cdTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String time = millisUntilFinished / 1000 + "s";
            top_tv_send.setText(time);
            top_tv_send.setClickable(false);
            top_tv_send.setBackgroundResource(R.drawable.top_shape_gry_btn_bg);
        }

        @Override
        public void onFinish() {
            top_tv_send.setClickable(true);
            top_tv_send.setText(getString(R.string.top_resend));
            top_tv_send.setBackgroundResource(R.drawable.top_shape_yellow_btn_bg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the pending onTick and onFinish calls, which would otherwise keep
        // updating the button after the activity is destroyed.
        if(null != cdTimer) {
            cdTimer.cancel();
        }
    }
}
