/*
 * Adapts the auth callback for Facebook login results by giving success, failure and cancel empty
 * bodies, so a subclass overrides only the outcomes it needs.
 */
package com.android.kwai.foundation.login.thirdpart.facebook;

import com.android.kwai.foundation.login.thirdpart.IThirdAuthCenter;
import com.facebook.login.LoginResult;

public abstract class FacebookLoginCallback implements IThirdAuthCenter.AuthCallback<LoginResult>
{
    @Override
    public void onSuccess(LoginResult loginResult)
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
