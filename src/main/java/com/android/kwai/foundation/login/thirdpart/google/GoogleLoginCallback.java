/*
 * Gives empty default bodies to the success, failure and cancel methods of the auth callback typed
 * on GoogleSignInAccount, so a subclass overrides only the outcomes it handles.
 */
package com.android.kwai.foundation.login.thirdpart.google;

import com.android.kwai.foundation.login.thirdpart.IThirdAuthCenter;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public abstract class GoogleLoginCallback implements IThirdAuthCenter.AuthCallback<GoogleSignInAccount>
{
    @Override
    public void onSuccess(GoogleSignInAccount googleSignInAccount)
    {

    }

    @Override
    public void onFailed(Exception e)
    {

    }

    @Override
    public void onCancel()
    {

    }
}
