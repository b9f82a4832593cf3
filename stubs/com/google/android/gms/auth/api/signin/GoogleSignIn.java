/* Stand-in for Google Sign-In (sign-in service, not rebuilt): plain, called members only. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * There is no Google account service here: no one is signed in until setLastSignedInAccount is
 * given an account (a test does), and a sign-in screen result carries no account, so it fails
 * with status 12501 (sign-in cancelled).
 */
public final class GoogleSignIn {
    static volatile GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    /** Stand-in only: the account the absent service would have signed in. */
    public static void setLastSignedInAccount(GoogleSignInAccount account) {
        signedIn = account;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // The intent is ignored and the held account is returned, whereas Google Sign-In reads the
        // account from the sign-in result carried in data.
        GoogleSignInAccount account = signedIn;
        return account != null ? Tasks.forResult(account)
                : Tasks.forException(new ApiException(12501, "Sign-in is not available"));
    }
}
