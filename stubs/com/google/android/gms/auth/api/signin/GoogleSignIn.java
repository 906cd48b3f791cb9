// Stand-in for Google sign-in's GoogleSignIn (com.google.android.gms.auth.api.signin). No account is
// built in: accounts come only from the sign-in result intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * The sign-in intent ({@link GoogleSignInClient#getSignInIntent()}, action {@link #ACTION_SIGN_IN})
 * is started for a result; the activity result's data intent is read by
 * {@link #getSignedInAccountFromIntent(Intent)} (the result code is not read). Its extras:
 * <ul>
 * <li>success: "id" (required), "idToken", "email", "displayName", "photoUrl" (all Strings);</li>
 * <li>failure: "statusCode" (int), e.g. 12501 sign-in cancelled, 16 cancelled, 10 developer
 * error; it wins over "id";</li>
 * <li>a null intent, or one with neither "statusCode" nor "id", fails with status 8 (internal
 * error).</li>
 * </ul>
 * A successful result becomes the last signed-in account until signOut or revokeAccess.
 */
public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    static final int STATUS_SIGN_IN_REQUIRED = 4;
    private static final int STATUS_INTERNAL_ERROR = 8;

    static volatile GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // The account is kept only in memory for the life of the process, whereas the SDK persists
        // it so that it survives a restart.
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Task.forException(new ApiException(STATUS_INTERNAL_ERROR));
        }
        if (data.hasExtra("statusCode")) {
            return Task.forException(new ApiException(data.getIntExtra("statusCode", STATUS_INTERNAL_ERROR)));
        }
        String id = data.getStringExtra("id");
        if (id == null) {
            return Task.forException(new ApiException(STATUS_INTERNAL_ERROR));
        }
        String photoUrl = data.getStringExtra("photoUrl");
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra("idToken"),
                data.getStringExtra("email"), data.getStringExtra("displayName"),
                photoUrl != null ? Uri.parse(photoUrl) : null);
        lastSignedInAccount = account;
        return Task.forResult(account);
    }
}
