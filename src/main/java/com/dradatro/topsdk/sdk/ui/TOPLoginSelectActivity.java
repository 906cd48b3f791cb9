/*
 * Lists the configured login types from the fourth one on in a RecyclerView, for when the main
 * chooser showed its "more" button. A tap stores the type in Constants.currentLoginType and starts
 * authorisation through the API manager. This activity is registered as the login callback. A
 * success runs the agreement, welcome or direct-callback decision. A failure with code 7777
 * cancels every screen, and any other failure shows a toast. Back returns to TOPLoginActivity, and
 * close reports error 7206 to the caller. It also holds a TOPAuthorizeApi that finish releases.
 */
package com.dradatro.topsdk.sdk.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradatro.topsdk.api.TOPApiManager;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.manager.TOPCallbackManager;
import com.dradatro.topsdk.core.authorize.TOPAuthorizeApi;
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
import com.dradatro.topsdk.sdk.adapter.TOPLoginSelectAdapter;
import com.dradatro.topsdk.sdk.commom.CallbackRequestCode;
import com.dradatro.topsdk.sdk.interfaces.OnItemClickListener;
import com.dradatro.topsdk.sdk.room.TOPAgreementEntity;
import com.dradatro.topsdk.sdk.room.TOPAgreementManager;

import java.util.List;
import java.util.Locale;

public class TOPLoginSelectActivity extends TOPBaseActivity implements View.OnClickListener, TOPCallback<TOPUserInfo> {
    private RelativeLayout gpRlRoot;
    private ImageView gpIvBack;
    private ImageView gpIvClose;
    private RecyclerView gpRvLogin;

    private TOPCallback<TOPUserInfo> loginCallback;
    private TOPApiManager apiGameManager;
    /**
     * Obtained in initView and released in finish, with a null check there.
     */
    private TOPAuthorizeApi authorizeApi;
    private TOPLoginSelectAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.top_login_select_activity;
    }

    @Override
    protected void initView() {
        apiGameManager = TOPApiManager.getInstance();
        authorizeApi = TOPAuthorizeApi.get(this);
        gpRlRoot = findViewById(R.id.gp_rl_root);
        gpIvBack = findViewById(R.id.gp_iv_back);
        gpIvClose = findViewById(R.id.gp_iv_close);
        gpRvLogin = findViewById(R.id.gp_rv_login);
    }

    @Override
    protected void bindListener() {
        gpIvBack.setOnClickListener(this);
        gpIvClose.setOnClickListener(this);
        // authorizationLogin delivers its result to this activity until finish unregisters it.
        apiGameManager.registerLoginCallback(this);
    }

    @Override
    protected boolean isBackFinish() {
        return false;
    }

    @Override
    protected void initData() {
        loginCallback = TOPCallbackManager.getLoginCallback(CallbackRequestCode.LOGIN_REQUEST_CODE);
        List<String> auth = TOPStaticChannelConfig.getAuth();
        // The first three login types are shown on the main login screen
        List<String> subList = auth.subList(3, auth.size());
        // subList is a view over the configured list, not a copy. With six types, adapter position
        // 0 maps to auth[3] and position 2 maps to auth[5].
        adapter = new TOPLoginSelectAdapter(subList);
        gpRvLogin.setLayoutManager(new LinearLayoutManager(this));
        gpRvLogin.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter<?> adapter, View view, int position) {
                // position indexes the same subList that the adapter displays, so the tapped row
                // and the chosen type match.
                if (subList != null && !subList.isEmpty()) {
                    String config = subList.get(position);
                    Constants.currentLoginType = config.toUpperCase(Locale.ROOT);
                    // Facebook, Line and Email skip the loading indicator. For the other types it
                    // stays up until onFailed or finish dismisses it.
                    if (!"FACEBOOK".equals(config.toUpperCase(Locale.ROOT))
                            && !"LINE".equals(config.toUpperCase(Locale.ROOT))
                            && !"EMAIL".equals(config.toUpperCase(Locale.ROOT))) {
                        showLoading();
                    }
                    // An unrecognised type only changes currentLoginType and hides the loading again.
                    if (PlatformTypeEnum.isExist(config)) {
                        apiGameManager.authorizationLogin(TOPLoginSelectActivity.this,
                                PlatformTypeEnum.valueOf(config.toUpperCase(Locale.ROOT)));
                    } else {
                        dismissLoading();
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gp_iv_back) {
            // Back starts a new TOPLoginActivity, which registers its own callback, and then
            // finishes this screen.
            startActivity(new Intent(TOPLoginSelectActivity.this, TOPLoginActivity.class));
            finish();
        } else if (id == R.id.gp_iv_close) {
            // finish runs first, which unregisters the callback, then the close is logged and
            // error 7206 is reported to the caller.
            finish();
            TOPLogEventUtils.uploadLoginLog("close", "finishLogin", Constants.currentLoginType,
                    Constants.traceId, 0, false, TOPErrorUtils.getTopError(7206));
            if (loginCallback != null) {
                loginCallback.onFailed(TOPErrorUtils.getTopError(7206));
            }
        }
    }

    @Override
    public void onSuccess(final TOPUserInfo userData) {
        // The agreement record is looked up by user id. The result is moved onto the UI thread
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
                        // The agreement screen opens only when agreement is required and the
                        // record is missing or unchecked. Otherwise the welcome screen opens, or
                        // the caller's onSuccess is called directly.
                        if (TOPStaticChannelConfig.isAgreementCheck() && !agreementChecked) {
                            Intent intent = new Intent(TOPLoginSelectActivity.this, TOPAgreementActivity.class);
                            startActivity(intent);
                        } else {
                            if (TOPStaticChannelConfig.isWelcomeToast()) {
                                startActivity(new Intent(TOPLoginSelectActivity.this, TOPLoginSuccessActivity.class));
                            } else {
                                TOPLogEventUtils.uploadLoginLog("onSuccess", "finishLogin", Constants.currentLoginType,
                                        Constants.traceId, 0, true, null);
                                if (loginCallback != null) {
                                    loginCallback.onSuccess(userData);
                                }
                            }
                        }
                        // Runs in every branch, so a successful login always closes this screen.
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
        // Code 7777 cancels the flow: the caller receives 7206 and every activity is closed. Other
        // codes show a toast and leave the list open.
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
        try {
            dismissLoading();
            // The authorize API is released before the callback is unregistered. Both steps are
            // guarded so that super.finish always runs.
            if (authorizeApi != null) {
                authorizeApi.release();
            }
            apiGameManager.unregisterLoginCallback();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }
}
