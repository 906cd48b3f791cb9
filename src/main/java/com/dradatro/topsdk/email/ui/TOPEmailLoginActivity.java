/*
 * Email login screen that also leads to password reset and sign-up, and reports its outcome to its
 * caller through the activity result. It prefills the last saved email and validates input locally
 * before calling TOPEmailNetApi.emailLogin. On success it saves the user info and email and
 * finishes with result 200. Back and close finish with result 300, carrying "email_p" as 11 or 22.
 * Handlers registered under "email_close" and "email_reg_login" let other screens close this one,
 * and onDestroy removes them.
 */
package com.dradatro.topsdk.email.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.topsdk.core.TOPInitManager;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.dialog.TOPBaseActivity;
import com.dradatro.topsdk.core.util.RegexUtils;
import com.dradatro.topsdk.core.util.TopCallbackManager;
import com.dradatro.topsdk.core.widget.CustomToast;
import com.dradatro.topsdk.email.R;
import com.dradatro.topsdk.email.bean.TOPEmailUserInfo;
import com.dradatro.topsdk.email.callback.EmailLoginCallback;
import com.dradatro.topsdk.email.manager.TOPEmailSPUtils;
import com.dradatro.topsdk.email.net.TOPEmailNetApi;

public class TOPEmailLoginActivity extends TOPBaseActivity {

    ImageView top_iv_back, top_iv_close;
    EditText top_et_email, top_et_password;
    TextView top_tv_login, top_tv_forgot, top_tv_sign_up;

    @Override
    protected int getLayoutId() {
        return R.layout.top_email_login_activity;
    }

    @Override
    protected void initView() {
        top_iv_back = findViewById(R.id.top_iv_back);
        top_iv_close = findViewById(R.id.top_iv_close);
        top_et_email = findViewById(R.id.top_et_email);
        top_et_password = findViewById(R.id.top_et_password);
        top_tv_login = findViewById(R.id.top_tv_login);
        top_tv_forgot = findViewById(R.id.top_tv_forgot);
        top_tv_sign_up = findViewById(R.id.top_tv_sign_up);
    }

    @Override
    protected void bindListener() {
        top_iv_back.setOnClickListener(clickListener);
        top_iv_close.setOnClickListener(clickListener);
        top_tv_login.setOnClickListener(clickListener);
        top_tv_forgot.setOnClickListener(clickListener);
        top_tv_sign_up.setOnClickListener(clickListener);
    }

    @Override
    protected void initData() {
        setEditTextNoSpace(top_et_password);

        // Lets another screen close this one as if its own close button were tapped, giving result
        // 300 with 22.
        TopCallbackManager.getInstance().registerCallback("email_close", new TopCallbackManager.DataCallback() {
            @Override
            public void callback(Bundle data) {
                finishWithResult(22);
            }
        });

        // Ends this screen with result 200, the same code as a successful login here. The intent
        // carries no extras.
        TopCallbackManager.getInstance().registerCallback("email_reg_login", new TopCallbackManager.DataCallback() {
            @Override
            public void callback(Bundle data) {
                //finish
                Intent result = new Intent();
                TOPEmailLoginActivity.this.setResult(200, result);
                TOPEmailLoginActivity.this.finish();
            }
        });

        // Any exception while reading or applying the saved email is only printed, for example a
        // null from getEmail reaching email.length(). The screen carries on with whatever the
        // field holds.
        try {
            String email = TOPEmailSPUtils.getEmail(TOPInitManager.getInstance().getApplicationContext());
            top_et_email.setText(email);
            // Places the cursor after the prefilled address.
            top_et_email.setSelection(email.length());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onCustomClicks(View v) {
        int id = v.getId();
        if (id == R.id.top_iv_back) {
            // 11 marks back and 22 marks close, both under result code 300, so the caller can tell
            // them apart from each other and from a 200 login.
            finishWithResult(11);
        } else if (id == R.id.top_iv_close) {
            finishWithResult(22);
        } else if (id == R.id.top_tv_login) {
            doWithLogin();
        } else if (id == R.id.top_tv_forgot) {
            // Forgot and sign up open on top of this screen without finishing it, and
            // overridePendingTransition(0, 0) removes the transition animation.
            startActivity(new Intent(TOPEmailLoginActivity.this, TOPEmailForgetPasswordActivity.class));
            overridePendingTransition(0, 0);
        } else if (id == R.id.top_tv_sign_up) {
            startActivity(new Intent(TOPEmailLoginActivity.this, TOPEmailSignUpActivity.class));
            overridePendingTransition(0, 0);
        }
    }

    private void doWithLogin() {
        // Validation stops at the first failure with a toast: empty email, email format, empty
        // password, password format. Values are checked as typed and sent trimmed.
        if (TextUtils.isEmpty(top_et_email.getText())) {
            CustomToast.show(this, getString(R.string.top_tip_email_login_email_no_full));
            return;
        }
        if (!RegexUtils.isEmail(top_et_email.getText().toString())) {
            CustomToast.show(this, getString(R.string.top_tip_email_login_email));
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
        TOPEmailNetApi.getInstance()
                .emailLogin(top_et_email.getText().toString().trim(),
                        top_et_password.getText().toString().trim(),
                        new EmailLoginCallback() {
                            @Override
                            public void onSuccess(TOPEmailUserInfo userInfo) {
                                try {
                                    // A failure while saving is only logged. The login still
                                    // counts as successful and the screen finishes.
                                    TOPEmailSPUtils.saveUserInfoToSP(TOPInitManager.getInstance().getApplicationContext(), userInfo);
                                    // The trimmed email saved here is what initData prefills next
                                    // time.
                                    TOPEmailSPUtils.saveEmailToSP(TOPInitManager.getInstance().getApplicationContext(), top_et_email.getText().toString().trim());
                                } catch (Exception e) {
                                    TOPLog.e("emailSave To SP failed");
                                }
                                //finish
                                Intent result = new Intent();
                                TOPEmailLoginActivity.this.setResult(200, result);
                                TOPEmailLoginActivity.this.finish();

                                dismissLoading();
                            }

                            @Override
                            public void onFailed(TOPError error) {
                                dismissLoading();
                                CustomToast.show(TOPEmailLoginActivity.this, error.getMessage());
                            }
                        });
    }


    /**
     * Used for back and close: puts the given code into the "email_p" extra and finishes with
     * result code 300.
     */
    private void finishWithResult(int result) {
        Intent data = new Intent();
        data.putExtra("email_p", result);
        setResult(300, data);
        finish();
    }

    @Override
    protected boolean isBackFinish() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Both handlers are removed before super.onDestroy so that handlers referring to this
        // destroyed screen do not stay registered.
        TopCallbackManager.getInstance().removeCallback("email_close");
        TopCallbackManager.getInstance().removeCallback("email_reg_login");
        super.onDestroy();
    }
}
