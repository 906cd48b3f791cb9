/*
 * Shows an account center screen with the user's name and id, a grid of third-party platforms the
 * user can bind, a grid of channel agreements, and a logout button. initView lays out both grids
 * with two columns in landscape and one otherwise. initData then starts four loads, and each
 * load's callback fills its views whenever it returns. bindMap records which platform types the
 * server reports as bound. Tapping an unbound platform starts a bind whose callback reloads user
 * and bind info, while tapping a bound one only shows a toast. Close, back and a successful logout
 * all end in finish, which releases the authorize API and unregisters the logout and bind-status
 * callbacks.
 */
package com.dradatro.topsdk.sdk.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradatro.topsdk.api.TOPApiManager;
import com.dradatro.topsdk.api.bean.TOPAgreementData;
import com.dradatro.topsdk.api.bean.TOPBindData;
import com.dradatro.topsdk.api.bean.TOPChannelAgreementData;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.api.listener.TOPBindCallback;
import com.dradatro.topsdk.api.manager.TOPCallbackManager;
import com.dradatro.topsdk.core.authorize.TOPAuthorizeApi;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.common.TOPDictionaryUtils;
import com.dradatro.topsdk.core.config.TOPStaticChannelConfig;
import com.dradatro.topsdk.core.dialog.TOPBaseActivity;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.core.ui.TOPWebViewActivity;
import com.dradatro.topsdk.core.widget.CustomToast;
import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.sdk.adapter.TOPBindAdapter;
import com.dradatro.topsdk.sdk.adapter.TOPCenterAgreementAdapter;
import com.dradatro.topsdk.sdk.commom.CallbackRequestCode;
import com.dradatro.topsdk.sdk.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The callbacks fetched from TOPCallbackManager are kept in fields so the anonymous callbacks
 * registered with TOPApiManager can forward results to the caller after the SDK's own handling.
 */
public class TOPAccountCenterActivity extends TOPBaseActivity implements View.OnClickListener {
    /**
     * Set in initView and updated in onConfigurationChanged; the span counts of both grids follow
     * it.
     */
    private int orientation;
    private ImageView ivBack;
    private ImageView ivClose;
    private ImageView ivIcon;
    private TextView tvUserName;
    private TextView tvUserId;
    private TextView gpTvBindHint;
    private RecyclerView gpRvBind;
    private TextView gpTvAgreementHint;
    private RecyclerView gpRvAgreement;
    private TextView btnLogout;

    private GridLayoutManager bindGridLayoutManager;
    /**
     * Keys are platform type strings exactly as getUserBindInfo returns them, and only true is
     * ever stored, so a missing key means the platform is not bound.
     */
    private final Map<String, Boolean> bindMap = new HashMap<>();
    private TOPBindAdapter gpBindAdapter;

    private TOPApiManager apiGameManager;
    private GridLayoutManager agreementGridLayoutManager;
    /**
     * Replaced by the server list when agreements load; the item click listener indexes it by
     * position, so it must be the same list the adapter shows.
     */
    private List<TOPAgreementData> agreementList = new ArrayList<>();
    private TOPCenterAgreementAdapter gpAgreementAdapter;
    private TOPAuthorizeApi authorizeApi;

    private TOPCallback<Boolean> userCenterCloseCallback;
    private TOPCallback<Boolean> logoutCallback;
    private TOPBindCallback bindStatusCallback;

    @Override
    protected int getLayoutId() {
        return R.layout.top_account_center_activity;
    }

    @Override
    protected void initView() {
        orientation = getResources().getConfiguration().orientation;
        authorizeApi = TOPAuthorizeApi.get(this);
        ivBack = findViewById(R.id.iv_back);
        ivClose = findViewById(R.id.iv_close);
        ivIcon = findViewById(R.id.iv_icon);
        tvUserName = findViewById(R.id.tv_user_name);
        tvUserId = findViewById(R.id.tv_user_id);
        gpTvBindHint = findViewById(R.id.gp_tv_bind_hint);
        gpRvBind = findViewById(R.id.gp_rv_bind);
        gpTvAgreementHint = findViewById(R.id.gp_tv_agreement_hint);
        gpRvAgreement = findViewById(R.id.gp_rv_agreement);
        btnLogout = findViewById(R.id.btn_logout);
        // Both lists sit inside the screen's scrolling content, so they do not scroll on their
        // own.
        gpRvBind.setNestedScrollingEnabled(false);
        gpRvAgreement.setNestedScrollingEnabled(false);
        // Landscape gives two columns per grid, for example four agreements become two rows;
        // portrait gives one column.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bindGridLayoutManager = new GridLayoutManager(this, 2);
            agreementGridLayoutManager = new GridLayoutManager(this, 2);
        } else {
            bindGridLayoutManager = new GridLayoutManager(this, 1);
            agreementGridLayoutManager = new GridLayoutManager(this, 1);
        }
        gpRvBind.setLayoutManager(bindGridLayoutManager);
        gpRvAgreement.setLayoutManager(agreementGridLayoutManager);
    }

    @Override
    protected void bindListener() {
        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        apiGameManager = TOPApiManager.getInstance();
        // bindPlatformData and requestAgreementData create their adapters synchronously, so the
        // adapters exist before any of the network callbacks can fill them.
        bindPlatformData();
        requestAgreementData();
        requestUserInfo();
        requestUserBindInfo();
    }

    private void bindPlatformData() {
        List<String> loginConfigs;
        if (TOPStaticChannelConfig.getAuth() != null) {
            // The configured list is copied, so the removals below change only this screen's list
            // and not the channel config.
            loginConfigs = new ArrayList<>(TOPStaticChannelConfig.getAuth());
        } else {
            loginConfigs = new ArrayList<>();
        }
        // GUEST and EMAIL are not offered for binding; for example ["GUEST","FACEBOOK","EMAIL"]
        // leaves ["FACEBOOK"] and the grid shows one entry. An empty result hides the hint and the
        // grid.
        loginConfigs.remove("GUEST");
        loginConfigs.remove("EMAIL");
        if (loginConfigs.size() > 0) {
            gpTvBindHint.setVisibility(View.VISIBLE);
            gpRvBind.setVisibility(View.VISIBLE);
        } else {
            gpTvBindHint.setVisibility(View.GONE);
            gpRvBind.setVisibility(View.GONE);
        }
        gpBindAdapter = new TOPBindAdapter(loginConfigs);
        gpRvBind.setAdapter(gpBindAdapter);
        gpBindAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter<?> adapter, View view, int position) {
                // position indexes the same loginConfigs list the adapter was built from.
                String platformType = loginConfigs.get(position);
                boolean isBind;
                // No entry means not bound, so a bind starts; an entry of true means bound, and
                // the tap only shows a toast.
                if (bindMap.get(platformType) == null) {
                    isBind = true;
                } else {
                    isBind = !bindMap.get(platformType);
                }
                if (isBind) {
                    // An unknown type does nothing. Known types are upper-cased with Locale.ROOT
                    // before valueOf, so the lookup does not depend on the device locale.
                    if (PlatformTypeEnum.isExist(platformType)) {
                        bind(PlatformTypeEnum.valueOf(platformType.toUpperCase(Locale.ROOT)));
                    }
                } else {
                    //您已绑定过XX平台
                    try {
                        // Any exception from the resource lookup or the toast is printed and
                        // swallowed, so a missing string cannot crash the click.
                        CustomToast.show(getApplicationContext(), getString(R.string.top_bound, getString(TOPDictionaryUtils.getStringId(platformType))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void requestUserInfo() {
        apiGameManager.getUserInfo(new TOPCallback<TOPUserInfo>() {
            @Override
            public void onSuccess(TOPUserInfo topUserInfo) {
                // A null user or a failed request leaves the labels as they were.
                if (topUserInfo != null) {
                    tvUserName.setText(TextUtils.isEmpty(topUserInfo.getName()) ? "" : topUserInfo.getName());
                    // An empty id shows a blank label; otherwise the id is inserted into the
                    // top_account_id format string.
                    tvUserId.setText(TextUtils.isEmpty(topUserInfo.getId()) ? "" : getString(R.string.top_account_id, topUserInfo.getId()));
                }
            }

            @Override
            public void onFailed(TOPError topError) {

            }
        });
    }

    private void requestUserBindInfo() {
        apiGameManager.getUserBindInfo(new TOPCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> bindInfoList) {
                // The map is cleared first, so platforms missing from the new list stop counting
                // as bound. A failed request keeps the previous map.
                bindMap.clear();
                for (String bindType : bindInfoList) {
                    bindMap.put(bindType, true);
                }
                if (gpBindAdapter != null) {
                    gpBindAdapter.setBindData(bindMap);
                }
            }

            @Override
            public void onFailed(TOPError topError) {
            }
        });
    }

    private void requestAgreementData() {
        // The adapter is attached before the request starts, and its click listener is set right
        // after the call, so both are in place whenever the response arrives.
        gpAgreementAdapter = new TOPCenterAgreementAdapter();
        gpRvAgreement.setAdapter(gpAgreementAdapter);
        apiGameManager.getChannelAgreement(new TOPCallback<TOPChannelAgreementData>() {
            @Override
            public void onSuccess(TOPChannelAgreementData topChannelAgreementData) {
                if (topChannelAgreementData != null) {
                    // A null data list hides the section the same way an empty list does, but
                    // agreementList is still set to null.
                    agreementList = topChannelAgreementData.getData();
                    if (agreementList == null || agreementList.isEmpty()) {
                        gpTvAgreementHint.setVisibility(View.GONE);
                        gpRvAgreement.setVisibility(View.GONE);
                    } else {
                        gpTvAgreementHint.setVisibility(View.VISIBLE);
                        gpRvAgreement.setVisibility(View.VISIBLE);
                        gpAgreementAdapter.setData(agreementList);
                    }
                } else {
                    gpTvAgreementHint.setVisibility(View.GONE);
                    gpRvAgreement.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(TOPError topError) {
            }
        });
        gpAgreementAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter<?> adapter, View view, int position) {
                // Only http and https URLs open in the in-app web view; any other URL is ignored.
                // Passing zeros to overridePendingTransition removes the transition animation.
                String url = agreementList.get(position).getUrl();
                if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                    Intent intent = new Intent(TOPAccountCenterActivity.this, TOPWebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    @Override
    protected boolean isBackFinish() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only when the activity handles the change itself instead of being
        // recreated, so the existing grids get new span counts in place.
        orientation = newConfig.orientation;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (bindGridLayoutManager == null) {
                bindGridLayoutManager = new GridLayoutManager(this, 2);
            } else {
                bindGridLayoutManager.setSpanCount(2);
            }
            if (agreementGridLayoutManager == null) {
                agreementGridLayoutManager = new GridLayoutManager(this, 2);
            } else {
                agreementGridLayoutManager.setSpanCount(2);
            }
        } else {
            if (bindGridLayoutManager == null) {
                bindGridLayoutManager = new GridLayoutManager(this, 1);
            } else {
                bindGridLayoutManager.setSpanCount(1);
            }
            if (agreementGridLayoutManager == null) {
                agreementGridLayoutManager = new GridLayoutManager(this, 1);
            } else {
                agreementGridLayoutManager.setSpanCount(1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back and close take the same path: notify the caller that the center closed, then
        // finish.
        if (id == R.id.iv_back || id == R.id.iv_close) {
            requestUserCenterClose();

        } else if (id == R.id.btn_logout) {
            requestLogout();

        }
    }

    private void requestLogout() {
        // Disables logout until the result arrives, so a second tap cannot start another logout.
        setAllBtnEnabled(false);
        logoutCallback = TOPCallbackManager.getLogoutCallback(CallbackRequestCode.LOGOUT_REQUEST_CODE);
        // The listener is registered before logout starts so the result is delivered here. finish
        // runs before the caller is notified, and finish unregisters this listener.
        apiGameManager.registerLogoutCallback(new TOPCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                setAllBtnEnabled(true);
                finish();
                if (logoutCallback != null) {
                    logoutCallback.onSuccess(aBoolean);
                }
            }

            @Override
            public void onFailed(TOPError topError) {
                setAllBtnEnabled(true);
                if (logoutCallback != null) {
                    logoutCallback.onFailed(topError);
                }
            }
        });
        apiGameManager.logout(this);
    }

    private void bind(PlatformTypeEnum platformType) {
        setAllBtnEnabled(false);
        // The loading view is shown for every platform except FACEBOOK and LINE. It is dismissed
        // through setAllBtnEnabled(true) in both outcomes.
        if (PlatformTypeEnum.FACEBOOK != platformType && PlatformTypeEnum.LINE != platformType) {
            showLoading();
        }
        // The caller's callback is read under BIND_REQUEST_CODE, but this screen's own callback is
        // registered only when nothing is stored under the BindStatus offset code.
        bindStatusCallback = TOPCallbackManager.getBindStatusCallback(CallbackRequestCode.BIND_REQUEST_CODE);
        if (TOPCallbackManager.getBindStatusCallback(TOPCallbackManager.RequestCodeOffset.BindStatus.toRequestCode()) == null) {
            TOPBindCallback callback = new TOPBindCallback() {
                @Override
                public void onSuccess(PlatformTypeEnum platformType, TOPBindData topBindData) {
                    setAllBtnEnabled(true);
                    // After a successful bind, user info and bind info are reloaded, so the tapped
                    // platform shows as bound in bindMap and the adapter.
                    requestUserInfo();
                    requestUserBindInfo();
                    try {
                        //绑定XX平台成功
                        CustomToast.show(getApplicationContext(), getString(R.string.top_bind_success, platformType.getType()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bindStatusCallback != null) {
                        bindStatusCallback.onSuccess(platformType, topBindData);
                    }
                }

                @Override
                public void onFailed(PlatformTypeEnum platformType, TOPError topError) {
                    setAllBtnEnabled(true);
                    // Error codes 4006 and 4009 show the server's own message; any other failure,
                    // including a null error, shows the generic bind-failed text.
                    if (topError != null && (topError.getCode() == 4006 || topError.getCode() == 4009)) {
                        try {
                            CustomToast.show(getApplicationContext(), topError.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            //"绑定失败"
                            CustomToast.show(getApplicationContext(), getString(R.string.top_bind_failed));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (bindStatusCallback != null) {
                        bindStatusCallback.onFailed(platformType, topError);
                    }

                }
            };
            apiGameManager.registerBindStatusCallback(callback);
        }
        // The bind is started whether or not a new callback was registered.
        apiGameManager.bindPlatform(this, platformType);
    }

    private void requestUserCenterClose() {
        // The caller is told the center closed (true) before the activity finishes.
        userCenterCloseCallback = TOPCallbackManager.getUserCenterCloseCallback(CallbackRequestCode.USER_CENTER_CLOSE_REQUEST_CODE);
        if (userCenterCloseCallback != null) {
            userCenterCloseCallback.onSuccess(true);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // requestUserCenterClose already finishes the activity, and super.onBackPressed then runs
        // the default back handling.
        requestUserCenterClose();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Cleanup runs inside try so that a failing release or unregister cannot stop super.finish
        // from running.
        try {
            if (authorizeApi != null) {
                authorizeApi.release();
            }
            apiGameManager.unregisterLogoutCallback();
            apiGameManager.unregisterBindStatusCallback();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    /**
     * Only the logout button is toggled. Enabling also dismisses the loading view, while disabling
     * does not show it.
     */
    private void setAllBtnEnabled(boolean isEnable) {
        btnLogout.setEnabled(isEnable);
        if (isEnable) {
            dismissLoading();
        }
    }

}
