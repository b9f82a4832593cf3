package com.android.kwai.foundation.login.thirdpart.facebook;

import com.facebook.login.e;

/**
 * Carries either a login result or an exception; the field the chosen constructor does not set
 * stays null.
 */
public class FacebookLoginDelegateEvent
{
    public e mLoginResult;
    public Exception mException;

    public FacebookLoginDelegateEvent(e loginResult)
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
