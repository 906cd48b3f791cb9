// Stand-in for Google sign-in's GoogleSignInClient (com.google.android.gms.auth.api.signin).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * The intent the caller starts for a result: action {@link GoogleSignIn#ACTION_SIGN_IN}, extras
     * "serverClientId" (String) and "requestEmail" (boolean).
     */
    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra("serverClientId", options.serverClientId);
        intent.putExtra("requestEmail", options.requestEmail);
        return intent;
    }

    /**
     * Forgets the last signed-in account.
     */
    public Task<Void> signOut() {
        GoogleSignIn.lastSignedInAccount = null;
        return Task.forResult(null);
    }

    /**
     * Forgets the last signed-in account, like signOut.
     */
    public Task<Void> revokeAccess() {
        // The SDK also revokes the app's granted scopes on the server, but here nothing happens
        // beyond forgetting the account.
        GoogleSignIn.lastSignedInAccount = null;
        return Task.forResult(null);
    }

    /**
     * The last signed-in account, or an ApiException with status 4 (sign-in required).
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.lastSignedInAccount;
        return account != null ? Task.forResult(account)
                : Task.<GoogleSignInAccount>forException(new ApiException(GoogleSignIn.STATUS_SIGN_IN_REQUIRED));
    }
}
