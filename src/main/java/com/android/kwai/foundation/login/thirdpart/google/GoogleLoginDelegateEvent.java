/*
 * Payload for the Google sign-in tags: the account constructor serves success, the exception
 * constructor serves failure, and the no-argument form leaves both fields null.
 */
package com.android.kwai.foundation.login.thirdpart.google;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GoogleLoginDelegateEvent
{
    public GoogleSignInAccount mGoogleSignInAccount;
    public Exception mException;

    public GoogleLoginDelegateEvent(GoogleSignInAccount account)
    {
        this.mGoogleSignInAccount = account;
    }

    public GoogleLoginDelegateEvent(Exception e)
    {
        this.mException = e;
    }

    public GoogleLoginDelegateEvent()
    {

    }
}
