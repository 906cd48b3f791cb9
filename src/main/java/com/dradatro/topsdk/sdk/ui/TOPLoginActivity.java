/*
 * Shows the main login chooser, with one button for each of the first three configured login types
 * and a "more" button that hands over to TOPLoginSelectActivity when more types exist. A tap
 * stores the chosen type in Constants.currentLoginType and asks the API manager to authorise with
 * the matching PlatformTypeEnum. This activity is itself the registered login callback. A success
 * goes through the agreement, welcome or direct-callback decision. A failure with code 7777
 * cancels the whole flow, and any other failure shows a toast and leaves the user free to try
 * again. Closing the screen reports error 7206 to the caller.
 */
package com.dradatro.topsdk.sdk.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatro.topsdk.api.TOPApiManager;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.manager.TOPCallbackManager;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.config.TOPStaticChannelConfig;
import com.dradatro.topsdk.core.dialog.TOPBaseActivity;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.util.ActivityManager;
import com.dradatro.topsdk.core.util.TOPLogEventUtils;
import com.dradatro.topsdk.core.widget.CustomToast;
import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.sdk.commom.CallbackRequestCode;
import com.dradatro.topsdk.sdk.room.TOPAgreementEntity;
import com.dradatro.topsdk.sdk.room.TOPAgreementManager;

import java.util.List;
import java.util.Locale;

/**
 * Serves both as the click listener for the close and more buttons and as the login callback
 * registered in bindListener.
 */
public class TOPLoginActivity extends TOPBaseActivity implements View.OnClickListener, TOPCallback<TOPUserInfo> {
    /**
     * The caller's callback is read in initData. It can be null, so each use is guarded.
     */
    private TOPCallback<TOPUserInfo> loginCallback;
    private TOPApiManager apiGameManager;
    private ImageView gpIvClose;
    private TextView gpBtnMore;
    private ImageView gpIvLogo;
    /**
     * Holds the login buttons, with weighted spacer views between them.
     */
    private LinearLayout llLoginContainer;

    @Override
    protected int getLayoutId() {
        return R.layout.top_login_activity;
    }

    @Override
    protected void initView() {
        apiGameManager = TOPApiManager.getInstance();
        llLoginContainer = findViewById(R.id.ll_login_container);
        gpIvClose = findViewById(R.id.gp_iv_close);
        gpIvLogo = findViewById(R.id.gp_text_view);
        gpBtnMore = findViewById(R.id.gp_btn_more);
        // Has to run after the findViewById calls, because it uses gpBtnMore and llLoginContainer.
        addItemView();
    }

    private void addItemView() {
        List<String> auth = TOPStaticChannelConfig.getAuth();
        // With five types, the first three become buttons and "more" is shown. With three or
        // fewer, every type gets a button and "more" is hidden.
        if (auth.size() > 3) {
            gpBtnMore.setVisibility(View.VISIBLE);
            addItemView(auth.subList(0, 3));
        } else {
            gpBtnMore.setVisibility(View.GONE);
            addItemView(auth);
        }
    }

    /**
     * Builds the container as spacer, button, spacer, …, spacer. Each spacer has height 0 and
     * weight 1, so n buttons get n+1 equal gaps; three buttons, for example, get four gaps.
     */
    private void addItemView(List<String> loginConfigs) {
        for (final String config : loginConfigs) {
            View view = new View(TOPLoginActivity.this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 1;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            view.setLayoutParams(layoutParams);
            llLoginContainer.addView(view);

            // Inflated against the container with attachToRoot false, so the item keeps its layout
            // params. It is added only after its listener is set.
            View loginItemView = LayoutInflater.from(TOPLoginActivity.this)
                    .inflate(R.layout.top_login_item_view, llLoginContainer, false);
            LinearLayout btnLogin = loginItemView.findViewById(R.id.btn_login);
            ImageView gpIvType = loginItemView.findViewById(R.id.gp_iv_type);
            TextView btnType = loginItemView.findViewById(R.id.btn_type);
            // Matching ignores case. A type outside this chain keeps the item layout's default
            // look but still gets the click listener.
            if ("GUEST".equalsIgnoreCase(config)) {
                btnLogin.setBackgroundResource(R.drawable.top_shape_guest_btn_bg);
                gpIvType.setImageResource(R.mipmap.top_guest_white);
                btnType.setTextColor(getResources().getColor(R.color.top_color_white));
                btnType.setText(getString(R.string.top_guest_login));
            } else if ("GOOGLE".equalsIgnoreCase(config)) {
                btnLogin.setBackgroundResource(R.drawable.top_shape_stroke_black_btn_bg);
                gpIvType.setImageResource(R.mipmap.top_google);
                btnType.setTextColor(getResources().getColor(R.color.top_color_211e2b));
                btnType.setText(getString(R.string.top_google));
            } else if ("FACEBOOK".equalsIgnoreCase(config)) {
                btnLogin.setBackgroundResource(R.drawable.top_shape_facebook_btn_bg);
                gpIvType.setImageResource(R.mipmap.top_facebook_white);
                btnType.setTextColor(getResources().getColor(R.color.top_color_white));
                btnType.setText(getString(R.string.top_facebook));
            } else if ("TWITTER".equalsIgnoreCase(config)) {
                btnLogin.setBackgroundResource(R.drawable.top_shape_twitter_btn_bg);
                gpIvType.setImageResource(R.mipmap.top_twitter_white);
                btnType.setTextColor(getResources().getColor(R.color.top_color_white));
                btnType.setText(getString(R.string.top_twitter));
            } else if ("SNAPCHAT".equalsIgnoreCase(config)) {
                btnLogin.setBackgroundResource(R.drawable.top_shape_snapchat_btn_bg);
                gpIvType.setImageResource(R.mipmap.top_snapchat);
                btnType.setTextColor(getResources().getColor(R.color.top_color_211e2b));
                btnType.setText(getString(R.string.top_snapchat));
            } else if ("LINE".equalsIgnoreCase(config)) {
                btnLogin.setBackgroundResource(R.drawable.top_shape_line_btn_bg);
                gpIvType.setImageResource(R.mipmap.top_line_white);
                btnType.setTextColor(getResources().getColor(R.color.top_color_white));
                btnType.setText(getString(R.string.top_line));
            } else if ("KAKAO".equalsIgnoreCase(config)) {
                btnLogin.setBackgroundResource(R.drawable.top_shape_kakao_btn_bg);
                gpIvType.setImageResource(R.mipmap.top_kakao);
                btnType.setTextColor(getResources().getColor(R.color.top_color_211e2b));
                btnType.setText(getString(R.string.top_kakao));
            } else if ("NAVER".equalsIgnoreCase(config)) {
                btnLogin.setBackgroundResource(R.drawable.top_shape_naver_btn_bg);
                gpIvType.setImageResource(R.mipmap.top_naver_white);
                btnType.setTextColor(getResources().getColor(R.color.top_color_white));
                btnType.setText(getString(R.string.top_naver));
            } else if ("EMAIL".equalsIgnoreCase(config)) {
                btnLogin.setBackgroundResource(R.drawable.top_shape_email_btn_bg);
                gpIvType.setImageResource(R.mipmap.top_email_white);
                btnType.setTextColor(getResources().getColor(R.color.top_color_white));
                btnType.setText(getString(R.string.top_email));
            } else if ("TIKTOK".equalsIgnoreCase(config)) {
                btnLogin.setBackgroundResource(R.drawable.top_shape_tiktok_btn_bg);
                gpIvType.setImageResource(R.mipmap.top_tiktok);
                btnType.setTextColor(getResources().getColor(R.color.top_color_white));
                btnType.setText(getString(R.string.top_tiktok));
            }
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locale.ROOT makes the upper-casing independent of the device locale; for
                    // example "google" becomes "GOOGLE", which matches the enum constant names.
                    Constants.currentLoginType = config.toUpperCase(Locale.ROOT);
                    // Facebook, Line and Email skip the loading indicator. For the other types it
                    // stays up until onFailed or finish dismisses it.
                    if (!"FACEBOOK".equalsIgnoreCase(config)
                            && !"LINE".equalsIgnoreCase(config)
                            && !"EMAIL".equalsIgnoreCase(config)) {
                        showLoading();
                    }
                    // Only a type that PlatformTypeEnum recognises starts a login. For any other
                    // type, a click only changes currentLoginType and hides the loading again.
                    if (PlatformTypeEnum.isExist(config)) {
                        apiGameManager.authorizationLogin(TOPLoginActivity.this,
                                PlatformTypeEnum.valueOf(config.toUpperCase(Locale.ROOT)));
                    } else {
                        dismissLoading();
                    }
                }
            });
            llLoginContainer.addView(loginItemView);
        }

        // A trailing spacer leaves a gap under the last button. With an empty list, this spacer is
        // the only child added.
        View view = new View(TOPLoginActivity.this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(layoutParams);
        llLoginContainer.addView(view);
    }

    @Override
    protected void bindListener() {
        gpIvClose.setOnClickListener(this);
        gpBtnMore.setOnClickListener(this);
        // Results of authorizationLogin arrive in this activity's onSuccess and onFailed until
        // finish unregisters it.
        apiGameManager.registerLoginCallback(this);

    }

    @Override
    protected boolean isBackFinish() {
        return false;
    }

    @Override
    protected void initData() {
        loginCallback = TOPCallbackManager.getLoginCallback(CallbackRequestCode.LOGIN_REQUEST_CODE);
        // Looks for a mipmap named custom_logo in the host app's package. getIdentifier returns 0
        // when no such resource exists, and the SDK logo is used instead.
        int resourceId = getResourceId("custom_logo", "mipmap", getPackageName());
        if (resourceId != 0) {
            gpIvLogo.setImageResource(resourceId);
        } else {
            gpIvLogo.setImageResource(R.mipmap.top_logo);
        }
    }

    /**
     * Any Throwable during the lookup is swallowed and treated as not found, which returns 0.
     */
    private int getResourceId(String resName, String type, String packageName) {
        try {
            return getResources().getIdentifier(resName, type,
                    packageName);
        } catch (Throwable e) {
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gp_iv_close) {
            // finish runs first, dismissing the loading indicator and unregistering the callback.
            // After that, the cancellation is logged and error 7206 is reported to the caller.
            finish();
            TOPLogEventUtils.uploadLoginLog("close", "finishLogin", Constants.currentLoginType,
                    Constants.traceId, 0, false, TOPErrorUtils.getTopError(7206));
            if (loginCallback != null) {
                loginCallback.onFailed(TOPErrorUtils.getTopError(7206));
            }
        } else if (id == R.id.gp_btn_more) {
            // Opens the full list and closes this screen, which unregisters this callback; the
            // select screen registers its own.
            startActivity(new Intent(TOPLoginActivity.this, TOPLoginSelectActivity.class));
            finish();
        }
    }

    @Override
    public void onSuccess(final TOPUserInfo userData) {
        // The agreement record is looked up by the logged-in user's id. The result is moved onto
        // the UI thread before any screen change.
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
                        // With agreement checking on and the record null, the agreement screen
                        // opens. With it off and the welcome toast on, the welcome screen opens.
                        // With both off, success is logged and the caller's onSuccess runs.
                        if (TOPStaticChannelConfig.isAgreementCheck() && !agreementChecked) {
                            Intent intent = new Intent(TOPLoginActivity.this, TOPAgreementActivity.class);
                            startActivity(intent);
                        } else {
                            if (TOPStaticChannelConfig.isWelcomeToast()) {
                                startActivity(new Intent(TOPLoginActivity.this, TOPLoginSuccessActivity.class));
                            } else {
                                TOPLogEventUtils.uploadLoginLog("onSuccess", "finishLogin", Constants.currentLoginType,
                                        Constants.traceId, 0, true, null);
                                if (loginCallback != null) {
                                    loginCallback.onSuccess(userData);
                                }
                            }
                        }
                        // Runs in all three branches, so this screen always closes and unregisters
                        // its callback after a successful login.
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
    public void onFailed(TOPError topError) {
        dismissLoading();
        // Code 7777 is handled as a cancel: the caller receives 7206 and every activity is closed
        // through ActivityManager. Any other code only shows a toast and keeps this screen open so
        // the user can pick another type.
        if (topError.getCode() == 7777) {
            TOPLogEventUtils.uploadLoginLog("close", "finishLogin", Constants.currentLoginType,
                    Constants.traceId, 0, false, TOPErrorUtils.getTopError(7206));
            if (loginCallback != null) {
                loginCallback.onFailed(TOPErrorUtils.getTopError(7206));
            }
            ActivityManager.getInstance().finishAllActivity();
        } else {
            try {
                CustomToast.show(getApplicationContext(), topError.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        // Both steps are guarded so that super.finish always runs, even if dismissing or
        // unregistering throws.
        try {
            dismissLoading();
            apiGameManager.unregisterLoginCallback();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }
}
