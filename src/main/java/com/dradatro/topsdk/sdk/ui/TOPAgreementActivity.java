/*
 * Shows the channel's agreements during login and turns the user's choice into the result of the
 * login flow. bindListener fetches the caller's login callback, and initData loads the agreements
 * into the adapter; a failed load shows the error and disables agree. Close and cancel clear
 * stored user data and log a 7206 finishLogin event. They then fail the login callback with 7206,
 * except that cancel reopens the login screen when more than one auth method is configured. Agree
 * records every agreement id as accepted, locally and through the API, then either opens the
 * success screen or logs success and returns the last signed-in user.
 */
package com.dradatro.topsdk.sdk.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradatro.topsdk.api.TOPApiManager;
import com.dradatro.topsdk.api.bean.TOPAgreementData;
import com.dradatro.topsdk.api.bean.TOPChannelAgreementData;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.manager.TOPCallbackManager;
import com.dradatro.topsdk.api.util.TOPSPUtils;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.config.TOPStaticChannelConfig;
import com.dradatro.topsdk.core.dialog.TOPBaseActivity;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.ui.TOPWebViewActivity;
import com.dradatro.topsdk.core.util.TOPLogEventUtils;
import com.dradatro.topsdk.core.widget.CustomToast;
import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.sdk.adapter.TOPAgreementAdapter;
import com.dradatro.topsdk.sdk.commom.CallbackRequestCode;
import com.dradatro.topsdk.sdk.interfaces.OnItemChildClickListener;
import com.dradatro.topsdk.sdk.room.TOPAgreementManager;

import java.util.List;

public class TOPAgreementActivity extends TOPBaseActivity implements View.OnClickListener {
    private RecyclerView gpRvAgreement;
    private TextView btnAgree;
    private TextView btnCancel;
    private ImageView ivClose;
    private TOPApiManager apiGameManager;
    /**
     * Stays null until the agreements load; item clicks read URLs from it by position.
     */
    private List<TOPAgreementData> agreementList;
    private TOPAgreementAdapter adapter;
    private TOPCallback<TOPUserInfo> loginCallback;

    @Override
    protected int getLayoutId() {
        return R.layout.top_agreement_activity;
    }

    @Override
    protected void initView() {
        ivClose = findViewById(R.id.gp_iv_close);
        gpRvAgreement = findViewById(R.id.gp_rv_agreement);
        btnCancel = findViewById(R.id.btn_cancel);
        btnAgree = findViewById(R.id.btn_agree);
        gpRvAgreement.setNestedScrollingEnabled(false);
        gpRvAgreement.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void bindListener() {
        // Fetched in bindListener, so it is set before any button can be clicked.
        loginCallback = TOPCallbackManager.getLoginCallback(CallbackRequestCode.LOGIN_REQUEST_CODE);
        ivClose.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnAgree.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        apiGameManager = TOPApiManager.getInstance();
        adapter = new TOPAgreementAdapter();
        gpRvAgreement.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(RecyclerView.Adapter<?> adapter, View view, int position) {
                // Same rule as the account center: only http and https links open, with no
                // transition animation.
                String url = agreementList.get(position).getUrl();
                if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                    Intent intent = new Intent(TOPAgreementActivity.this, TOPWebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
        });
        requestChannelAgreement();
    }

    @Override
    protected boolean isBackFinish() {
        return false;
    }

    private void requestChannelAgreement() {
        apiGameManager.getChannelAgreement(new TOPCallback<TOPChannelAgreementData>() {
            @Override
            public void onSuccess(TOPChannelAgreementData topChannelAgreementData) {
                if (topChannelAgreementData != null) {
                    // A null response leaves the list and the adapter unchanged.
                    agreementList = topChannelAgreementData.getData();
                    adapter.setData(agreementList);
                }
            }
            @Override
            public void onFailed(TOPError topError) {
                // Without the agreements there is nothing to agree to: only cancel and close stay.
                CustomToast.show(getApplicationContext(), topError.getMessage());
                btnAgree.setEnabled(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gp_iv_close) {
            // Close clears stored user data, logs a 7206 close event, and finishes before the
            // caller's callback fails with 7206.
            TOPSPUtils.clearSpUserData(getApplicationContext());
            TOPLogEventUtils.uploadLoginLog("close", "finishLogin", Constants.currentLoginType, Constants.traceId, 0L, false, TOPErrorUtils.getTopError(7206));
            //取消同意
            finish();
            if (loginCallback != null) {
                loginCallback.onFailed(TOPErrorUtils.getTopError(7206));
            }

        } else if (id == R.id.btn_cancel) {
            // Cancel also clears user data and logs 7206. It reopens the login screen when more than
            // one auth method is configured; otherwise loginCallback gets 7206, as on close.
            TOPSPUtils.clearSpUserData(getApplicationContext());
            TOPLogEventUtils.uploadLoginLog("cancel", "finishLogin", Constants.currentLoginType, Constants.traceId, 0L, false, TOPErrorUtils.getTopError(7206));
            List<String> loginConfigs = TOPStaticChannelConfig.getAuth();
            // More than one configured auth method means another login option exists, so the login
            // screen opens instead of failing the login.
            if (loginConfigs != null && loginConfigs.size() > 1) {
                startActivity(new Intent(this, TOPLoginActivity.class));
            } else if (loginCallback != null) {
                loginCallback.onFailed(TOPErrorUtils.getTopError(7206));
            }
            finish();
        } else if (id == R.id.btn_agree) {
            // The first-login flag is cleared only when the channel enables auto login on first
            // launch.
            if (TOPStaticChannelConfig.isAutoLoginFirstTime()) {
                TOPSPUtils.setFirstLogin(getApplicationContext(), false);
            }
            // Marks every agreement as checked and returns their ids as one string, which is
            // stored for Constants.uid and then sent through agreementChecked.
            String agreementId = adapter.setAllCheckedAndGetAllIds();
            TOPAgreementManager.insertAgreement(Constants.uid, true, agreementId);
            apiGameManager.agreementChecked(agreementId);
            if (TOPStaticChannelConfig.isWelcomeToast()) {
                // On the welcome-toast path, this activity neither logs the login nor calls
                // loginCallback.
                startActivity(new Intent(this, TOPLoginSuccessActivity.class));
            } else {
                TOPLogEventUtils.uploadLoginLog("agree", "finishLogin", Constants.currentLoginType, Constants.traceId, 0L, true, null);
                if (loginCallback != null) {
                    // The login result is the last signed-in user's data read from TOPApiManager.
                    loginCallback.onSuccess(TOPApiManager.getInstance().getLastSignedInUserData(getApplicationContext()));
                }
            }
            finish();
        }
    }
}
