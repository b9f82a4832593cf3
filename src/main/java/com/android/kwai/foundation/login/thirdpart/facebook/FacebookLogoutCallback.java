/*
 * Empty default implementation of the auth callback for logout, whose success carries no value, so
 * a subclass overrides only the outcomes it needs.
 */
package com.android.kwai.foundation.login.thirdpart.facebook;

import com.android.kwai.foundation.login.thirdpart.IThirdAuthCenter;

public abstract class FacebookLogoutCallback implements IThirdAuthCenter.AuthCallback<Void>
{
    @Override
    public void onSuccess(Void aVoid)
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
