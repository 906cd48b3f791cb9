/*
 * Signs a user in with Facebook Login and reads their profile through the Graph API, reporting
 * each outcome to a TOPAuthListener tagged with the platform name captured in onCreate. onCreate
 * must run first so that the callback manager and platform type exist. authorize registers a
 * callback on the shared LoginManager and starts login from the current activity, and its result
 * only arrives once the host forwards onActivityResult to the callback manager. getPlatformInfo
 * uses the active access token to request the /me profile asynchronously, and deleteAuth logs out.
 * The action codes passed to the listener are 0 for authorize, 1 for deleteAuth and 2 for
 * getPlatformInfo.
 */
package com.dradatro.topsdk.facebook.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dradatro.topsdk.core.bean.TOPAuthorizeData;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.config.TOPPlatformConfig;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.enums.TOPAuthTypeEnum;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.handler.TOPSSOHandler;
import com.dradatro.topsdk.core.listener.TOPAuthListener;
import com.dradatro.topsdk.facebook.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TOPFacebookHandler extends TOPSSOHandler {

    private static final String ME_ENDPOINT = "/me";
    /**
     * Cached LoginManager singleton, filled lazily by getLoginManager.
     */
    private LoginManager loginManager;
    /**
     * Receives the activity results forwarded by onActivityResult and dispatches them to the login
     * callback; it is null after release.
     */
    private CallbackManager mCallbackManager;
    /**
     * Platform name from the config, passed back as the first argument of every listener call.
     */
    private PlatformTypeEnum platformType;

    @Override
    public void onCreate(Context context, TOPPlatformConfig.Platform platform) {
        super.onCreate(context, platform);
        // An existing callback manager is kept, so a repeated onCreate does not replace the one a
        // login callback may already be registered on.
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
        platformType = platform.getName();
    }

    @Override
    public boolean isInstall() {
        // Always reports the platform as installed, without checking the device.
        return true;
    }

    @Override
    public boolean isAuthorize() {
        return AccessToken.isCurrentAccessTokenActive();
    }

    @Override
    public void authorize(final TOPAuthListener listener) {
        loginManager = getLoginManager();
        // An active token is logged out first, so each authorize call goes through a fresh login
        // instead of reusing the old session.
        if (isAuthorize()) {
            loginManager.logOut();
        }
        loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only the token string is passed on; user id, name and email stay empty until
                // getPlatformInfo fetches them.
                AccessToken token = loginResult.getAccessToken();
                TOPAuthorizeData userData = new TOPAuthorizeData(TOPAuthTypeEnum.ACCESS_TOKEN);
                userData.setToken(token.getToken());

                if (listener != null) {
                    listener.onSuccess(platformType, 0, userData);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel(platformType, 0);
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (listener != null) {
                    // The SDK exception is wrapped with the fixed code 7027 and its message.
                    listener.onError(platformType, 0, new TOPError(7027, error.getMessage()));
                }
            }
        });
        // Login is launched only when a live activity is available; otherwise the callback stays
        // registered but this method never calls the listener.
        if (isSurviveActivity()) {
            boolean enable_email = getActivity().getResources().getBoolean(R.bool.facebook_permission_enable_email);

            // public_profile is always requested, and email is added when the
            // facebook_permission_enable_email resource flag is true, so the list is either
            // [public_profile] or [public_profile, email].
            List<String> permissions = new ArrayList<>(Arrays.asList(new String[] {"public_profile"}));
            if (enable_email) {
                permissions.add("email");
            }

            Log.e("---permissions---", permissions.toString());
            loginManager.logInWithReadPermissions(getActivity(), permissions);
            // Passing 0, 0 suppresses the transition animation into the login screen.
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean isAuthorizeCancel() {
        return false;
    }

    @Override
    public void deleteAuth(TOPAuthListener listener) {
        // Logs out and reports success with action 1 and null data at once, without waiting on any
        // network result.
        loginManager = getLoginManager();
        loginManager.logOut();
        if (listener != null) {
            listener.onSuccess(platformType, 1, null);
        }
    }

    @Override
    public void getPlatformInfo(TOPAuthListener listener) {
        if (listener != null) {
            // Without an active token the listener gets the 7210 error and no request is made;
            // with a null listener nothing happens at all.
            if (isAuthorize()) {
                fetchUserInfo(listener, 2, AccessToken.getCurrentAccessToken());
            } else {
                listener.onError(platformType, 2, TOPErrorUtils.getTopError(7210));
            }
        }
    }

    private void fetchUserInfo(final TOPAuthListener listener, final int action, final AccessToken accessToken) {
        Bundle params = new Bundle();
        // Requests a 200 by 200 picture plus name, id, email and permissions; jsonToUserData
        // requires the picture, name and id fields.
        params.putString("fields", "picture.width(200).height(200),name,id,email,permissions");
        // The request is built with the current token, while the token copied into the result
        // comes from the accessToken argument.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), ME_ENDPOINT, params, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                try {
                    JSONObject result = response.getJSONObject();
                    if (result == null) {
                        if (listener != null) {
                            // A missing body is reported with the Graph error code when the
                            // response carries an error, and with 7027 otherwise.
                            listener.onError(platformType, action, new TOPError(response.getError() != null ? response.getError().getErrorCode() : 7027, "userInfo is null"));
                        }
                        return;
                    }

                    TOPAuthorizeData userData = jsonToUserData(result);
                    userData.setToken(accessToken.getToken());

                    if (listener != null) {
                        listener.onSuccess(platformType, action, userData);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onError(platformType, action, new TOPError(7027, e.getMessage()));
                    }
                }
            }
        });
        request.executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null after release, in which case activity results are dropped.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void release() {
        mCallbackManager = null;
    }

    @Override
    public int getRequestCode() {
        // Request code under which the host routes activity results back to this handler.
        return 0x0000face;
    }

    private TOPAuthorizeData jsonToUserData(JSONObject result) throws JSONException {
        TOPAuthorizeData userData = new TOPAuthorizeData(TOPAuthTypeEnum.ACCESS_TOKEN);
        // getJSONObject and getString throw JSONException if picture, data or url is absent, which
        // fails the whole parse.
        Uri imageUrl = Uri.parse(result.getJSONObject("picture").getJSONObject("data").getString("url"));
        String pictrue = null;
        if (imageUrl != null){
            pictrue = imageUrl.toString();
        }
        String username = result.getString("name");
        String id = result.getString("id");
        String email = null;
        // Email is optional and stays null when the field is absent, while name and id are
        // mandatory.
        if (result.has("email")){
            email = result.getString("email");
        }
        userData.setUserId(id);
        userData.setUserName(username);
        userData.setEmail(email);
        userData.setIconUrl(pictrue);
        return userData;
    }

    private LoginManager getLoginManager(){
        // Lazily takes the LoginManager singleton and caches it in the field.
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }
        return loginManager;
    }

}
