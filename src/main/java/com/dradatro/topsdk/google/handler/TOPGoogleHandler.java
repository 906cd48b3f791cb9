/*
 * Connects Google Sign-In to the SDK's single-sign-on handler contract. onCreate reads the client
 * ID resource and builds a GoogleSignInClient that asks for an ID token and an email. authorize
 * launches the sign-in intent under RC_SIGN_IN. The host's forwarded onActivityResult passes the
 * returned task to handleSignInResult, which reports to the listener that authorize saved. Account
 * data reaches callers through parseAuthData. Every path that uses the client checks for a live
 * activity and a non-null client, because onCreate may leave the client unset and release clears
 * it.
 */
package com.dradatro.topsdk.google.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dradatro.topsdk.core.bean.TOPAuthorizeData;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.config.TOPPlatformConfig;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.enums.TOPAuthTypeEnum;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.handler.TOPSSOHandler;
import com.dradatro.topsdk.core.listener.TOPAuthListener;
import com.dradatro.topsdk.google.R;

public class TOPGoogleHandler extends TOPSSOHandler {
    // Configured to request the user's ID token and email address on top of DEFAULT_SIGN_IN.
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Returned by getRequestCode and matched in onActivityResult; results carrying any other
     * request code are ignored by this handler.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Set only when authorize actually launches sign-in, and read when the result arrives; release
     * clears it, so a late result reaches no listener.
     */
    private TOPAuthListener listener;
    /**
     * Taken from the platform config in onCreate and passed back as the first argument of every
     * listener callback.
     */
    private PlatformTypeEnum platformType;


    /**
     * Leaves mGoogleSignInClient null when there is no live activity or the client ID resource is
     * empty; authorize then reports an error and deleteAuth does nothing.
     */
    @Override
    public void onCreate(Context context, TOPPlatformConfig.Platform platform) {
        super.onCreate(context, platform);
        this.platformType = platform.getName();
        if (isSurviveActivity()) {

            String googleClientId = context.getString(R.string.google_client_id);
            TOPLog.i(googleClientId);

            if (TextUtils.isEmpty(googleClientId)) {
                // The log asks the integrator to define google_client_id as a string resValue in
                // the Gradle build.
                TOPLog.e("请在项目build.gradle中配置resValue('string', 'google_client_id', 'your google_client_id')");
                return;
            }
            // This check only logs; setup continues with the ID as given even when the suffix is
            // wrong.
            validateServerClientID(googleClientId);

            // Requesting the ID token here is what gives parseAuthData a token to store later;
            // without it getIdToken returns null.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(googleClientId).requestEmail().build();

            // Build a GoogleSignInClient with the options specified by gso.
            mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        }
    }

    /**
     * 是否安装了第三方
     */
    @Override
    public boolean isInstall() {
        // Without a live activity the status is forced to SERVICE_MISSING, so the method returns
        // false without asking Play services.
        int status = isSurviveActivity() ? GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(getActivity()) : ConnectionResult.SERVICE_MISSING;
        return status == ConnectionResult.SUCCESS;
    }

    /**
     * 是否已经授权登录
     */
    @Override
    public boolean isAuthorize() {
        if (isSurviveActivity()) {
            // Any account cached by Google Sign-In counts as authorized; the token is not checked
            // here.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
            return account != null;
        }
        return false;
    }


    /**
     * 请求是否可以取消
     */
    @Override
    public boolean isAuthorizeCancel() {
        return false;
    }

    /**
     * 返回授权的RequestCode
     */
    @Override
    public int getRequestCode() {
        return RC_SIGN_IN;
    }

    /**
     * 请求授权
     */
    @Override
    public void authorize(TOPAuthListener listener) {
        // A prior sign-in is signed out first so the account chooser appears again; that sign-out
        // is asynchronous, has no listener, and is not awaited before the intent launches.
        if (isAuthorize()) {
            deleteAuth(null);
        }
        if (isSurviveActivity() && mGoogleSignInClient != null) {
            // Stored before launch because the result comes back later through onActivityResult,
            // not through this call.
            this.listener = listener;

            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // The result reaches this handler only if the host activity forwards its
            // onActivityResult here.
            getActivity().startActivityForResult(signInIntent, RC_SIGN_IN);

        } else {
            if (listener != null) {
                // Reports mode 0 with error 7209 when there is no activity or no client, for
                // example after release or when the client ID resource was empty.
                listener.onError(platformType, 0, TOPErrorUtils.getTopError(7209));
            }
        }
    }


    /**
     * 删除授权，通过注销实现
     */
    @Override
    public void deleteAuth(final TOPAuthListener listener) {
        // Without an activity or a client, nothing happens and the listener is never called;
        // otherwise it gets mode 1 on completion whether or not the sign-out task succeeded.
        if (isSurviveActivity() && mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (listener != null) {
                        listener.onSuccess(platformType, 1, null);
                    }
                }
            });
        }
    }

    /**
     * 获取平台信息
     */
    @Override
    public void getPlatformInfo(TOPAuthListener listener) {
        // Unlike the other methods, this reads the cached account without checking
        // isSurviveActivity; it reports mode 2 with the parsed account, or error 7210 when none is
        // cached.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
        if (listener != null) {
            if (account != null) {
                listener.onSuccess(platformType, 2, parseAuthData(account));
            } else {
                listener.onError(platformType, 2, TOPErrorUtils.getTopError(7210));
            }
        }
    }


    /**
     * 转发Activity的onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not consulted; the task built from the intent carries success or failure
        // itself.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * 释放对象
     */
    @Override
    public void release() {
        // After this, authorize fails with 7209 until onCreate builds a new client.
        listener = null;
        mGoogleSignInClient = null;
    }

    /**
     * Shared by the interactive result path and refreshIdToken; every outcome is reported with
     * mode 0 to the listener saved by authorize.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException for a failed sign-in, which routes the call into the
            // catch branch.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully.
            if (account != null) {
                String idToken = account.getIdToken();

                if (listener != null) {
                    listener.onSuccess(platformType, 0, parseAuthData(account));
                }
            } else {
                if (listener != null) {
                    // Error 7204 covers a task that completed without throwing but carried no
                    // account.
                    listener.onError(platformType, 0, TOPErrorUtils.getTopError(7204));
                }
            }

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            TOPLog.w("signInResult:failed code= " + e.getStatusCode() + "--->" + e.getMessage());

            if (listener != null) {
                // 12501: sign-in cancelled, 16: request cancelled
                if (e.getStatusCode() == 12501
                        || e.getStatusCode() == 16) {
                    listener.onCancel(platformType, 0);
                } else if (e.getStatusCode() == 10) {
                    // 10: developer error, the app is misconfigured
                    listener.onError(platformType, 0, new TOPError(10,
                            "The application is misconfigured. This error is not recoverable and will be treated as fatal. The developer should look at the logs after this to determine more actionable information. code= " + e.getStatusCode() + "--->" + e.getMessage()));
                } else {
                    // Other failures pass Google's status code through as the TOPError code, so a
                    // status of N yields a TOPError with code N.
                    listener.onError(platformType, 0, new TOPError(e.getStatusCode(), "signInResult:failed code= " + e.getStatusCode() + "--->" + e.getMessage()));
                }

            }
        }
    }


    /**
     *
     * 解析授权数据
     * @param account
     */
    private TOPAuthorizeData parseAuthData(GoogleSignInAccount account) {
        // Always returns an object; a null account yields one with only the auth type set. The
        // token field holds the ID token.
        TOPAuthorizeData data = new TOPAuthorizeData(TOPAuthTypeEnum.ACCESS_TOKEN);
        if (account != null) {
            data.setToken(account.getIdToken());
            data.setUserId(account.getId());
            data.setUserName(account.getDisplayName());
            data.setEmail(account.getEmail());
            // getPhotoUrl is null for accounts without a profile picture, and then the icon URL
            // stays unset.
            if (account.getPhotoUrl() != null) {
                data.setIconUrl(account.getPhotoUrl().toString());
            }
        }
        return data;
    }


    /**
     * Revokes the app's grant through the client; the completion listener ignores the outcome.
     */
    private void revokeAccess() {
        if (isSurviveActivity() && mGoogleSignInClient != null) {
            mGoogleSignInClient.revokeAccess().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                }
            });
        }
    }

    private void refreshIdToken() {
        // Attempt to silently refresh the GoogleSignInAccount. If the GoogleSignInAccount
        // already has a valid token this method may complete immediately.
        //
        // If the user has not previously signed in on this device or the sign-in has expired,
        // this asynchronous branch will attempt to sign in the user silently and get a valid
        // ID token. Cross-device single sign on will occur in this branch.
        if (isSurviveActivity() && mGoogleSignInClient != null) {
            // Results go through handleSignInResult, so they reach the listener saved by the last
            // authorize call, with mode 0.
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(getActivity(), new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    handleSignInResult(task);
                }
            });
        }
    }

    private void validateServerClientID(String serverClientID) {
        // Trimming lets surrounding whitespace in the resource pass the suffix check.
        if (!serverClientID.trim()
                .endsWith(".apps.googleusercontent.com")) {
            TOPLog.d("Invalid server client ID in strings.xml, must end with .apps.googleusercontent.com");
        }
    }
}
