package com.android.kwai.foundation.login.thirdpart.facebook;

import com.android.kwai.foundation.login.thirdpart.IThirdAuthCenter;
import com.facebook.login.e;

/**
 * Adapter with empty handlers, so subclasses override only the login outcomes they need.
 */
public abstract class FacebookLoginCallback implements IThirdAuthCenter.AuthCallback<e>
{
    @Override
    public void onSuccess(e loginResult)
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
