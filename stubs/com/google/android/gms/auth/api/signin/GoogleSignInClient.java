/* Stand-in for Google Sign-In's client (sign-in service, not rebuilt): plain, called members only. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {
    /** The action of the (absent) Google sign-in screen. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("server_client_id", options.getServerClientId());
    }

    /** Forgets the signed-in account. */
    public Task<Void> signOut() {
        // Clears only the static account and returns an already completed task, whereas the real
        // sign-out runs asynchronously through Play services.
        GoogleSignIn.signedIn = null;
        return Tasks.forResult(null);
    }
}
