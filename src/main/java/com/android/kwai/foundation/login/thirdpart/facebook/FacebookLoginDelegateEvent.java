/*
 * Payload sent with the Facebook login tags: success events fill mLoginResult, error events fill
 * mException, and the no-argument form leaves both null.
 */
package com.android.kwai.foundation.login.thirdpart.facebook;

import com.facebook.login.LoginResult;

public class FacebookLoginDelegateEvent
{
    public LoginResult mLoginResult;
    public Exception mException;

    public FacebookLoginDelegateEvent(LoginResult loginResult)
    {
        this.mLoginResult = loginResult;
    }

    public FacebookLoginDelegateEvent(Exception e)
    {
        mException = e;
    }

    public FacebookLoginDelegateEvent()
    {

    }
}
