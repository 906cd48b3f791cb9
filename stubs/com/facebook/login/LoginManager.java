// Stand-in for the Facebook SDK's LoginManager (com.facebook.login). The login goes out as an intent
// started for a result and comes back as the activity result, which is read here.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * logInWithReadPermissions starts an intent with action {@link #ACTION_LOGIN} and extra
 * "permissions" (ArrayList of String) for result, request code 64206 (0xface). The result, passed
 * to the CallbackManager the callback was registered with, ends the login:
 * <ul>
 * <li>an "error" extra (String): onError with that message;</li>
 * <li>else RESULT_CANCELED (or no data with it): onCancel;</li>
 * <li>else extras "token" and "userId" (Strings, both required; "name", "email", "pictureUrl"
 * optional): onSuccess, and the token becomes the current token;</li>
 * <li>anything else: onError.</li>
 * </ul>
 */
public final class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    private static final int REQUEST_CODE = 0xface;
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Clears the current token.
     */
    public void logOut() {
        // Only the token is cleared here, while the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                finishLogin(resultCode, data, callback);
            }
        });
    }

    private static void finishLogin(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (data != null && data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        String token = data != null ? data.getStringExtra("token") : null;
        String userId = data != null ? data.getStringExtra("userId") : null;
        if (token == null || userId == null) {
            callback.onError(new FacebookException("The login result has no token or user id"));
            return;
        }
        // The requested permissions are not kept on this token, whereas the SDK's token records
        // the granted permissions.
        AccessToken accessToken = new AccessToken(token, userId, data.getStringExtra("name"),
                data.getStringExtra("email"), data.getStringExtra("pictureUrl"));
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }
}
