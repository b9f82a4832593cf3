/*
 * Drives Facebook login and logout for the shared auth-center abstraction. login subscribes one
 * listener to the three tags published by FacebookLoginDelegateActivity, starts that activity, and
 * turns the first event it receives into a call on the caller's callback. After that call the
 * listener removes itself and clears the in-progress flag. logout clears the SDK's token and
 * profile and reports through helpers that deliver on the main thread. isLogin reads the SDK's
 * current access token, and logout relies on it to decide whether there is anything to clear.
 */
package com.android.kwai.foundation.login.thirdpart.facebook;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;

import com.android.kwai.foundation.login.thirdpart.AbsThirdAuthCenter;
import com.android.kwai.foundation.login.thirdpart.IThirdAuthCenter;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class FacebookThirdAuthCenter extends AbsThirdAuthCenter<LoginResult, Void>
{
    /**
     * Static strong reference to the listener of the pending login, set when login subscribes and
     * cleared once the listener handles its event.
     */
    private static Object HOLDER;
    /**
     * Set by login and cleared by the listener; while true, login returns without calling back and
     * logout reports cancel.
     */
    public boolean loginInProgress = false;

    public FacebookThirdAuthCenter(Context appContext, int auth)
    {
        super(appContext, auth);
    }

    @Override
    public void login(IThirdAuthCenter.AuthCallback<LoginResult> callback)
    {
        // A second login while one is pending is dropped silently, and its callback is never
        // invoked.
        if (loginInProgress)
        {
            return;
        }

        loginInProgress = true;

        IEventListener<FacebookLoginDelegateEvent> listener = new IEventListener<FacebookLoginDelegateEvent>()
        {
            @Override
            public boolean onEvent(String tag, FacebookLoginDelegateEvent event)
            {
                // The tag picks which callback method runs; with a null callback nothing is
                // called, but the cleanup below still runs.
                if (FacebookLoginDelegateActivity.FACEBOOK_LOGIN_SUCCESS.equals(tag))
                {
                    if (callback != null)
                    {
                        callback.onSuccess(event.mLoginResult);
                    }
                }
                else if (FacebookLoginDelegateActivity.FACEBOOK_LOGIN_FIELD.equals(tag))
                {
                    if (callback != null)
                    {
                        callback.onFailed(event.mException);
                    }
                }
                else if (FacebookLoginDelegateActivity.FACEBOOK_LOGIN_CANCEL.equals(tag))
                {
                    // Cancel is published without an event object, so this branch reads no event
                    // field.
                    if (callback != null)
                    {
                        callback.onCancel();
                    }
                }

                // Whatever the tag, the listener detaches from all three tags after its first
                // event, so one login delivers at most one callback.
                EventPublish.unRegister(FacebookLoginDelegateActivity.FACEBOOK_LOGIN_SUCCESS, this);
                EventPublish.unRegister(FacebookLoginDelegateActivity.FACEBOOK_LOGIN_FIELD, this);
                EventPublish.unRegister(FacebookLoginDelegateActivity.FACEBOOK_LOGIN_CANCEL, this);
                HOLDER = null;

                loginInProgress = false;

                return true;
            }
        };

        HOLDER = listener;

        EventPublish.register(FacebookLoginDelegateActivity.FACEBOOK_LOGIN_SUCCESS, listener);
        EventPublish.register(FacebookLoginDelegateActivity.FACEBOOK_LOGIN_FIELD, listener);
        EventPublish.register(FacebookLoginDelegateActivity.FACEBOOK_LOGIN_CANCEL, listener);

        Intent intent = new Intent(mContext, FacebookLoginDelegateActivity.class);
        // Starting an activity from an application context requires a new task, so the flag is
        // added only in that case.
        if (mContext instanceof Application)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        mContext.startActivity(intent);
    }

    @Override
    public void logout(IThirdAuthCenter.AuthCallback<Void> callback)
    {
        // Logout while a login is pending, or with no valid token, reports cancel rather than
        // failure.
        if (loginInProgress)
        {
            callLogoutCancel(callback);
            return;
        }

        if (!isLogin())
        {
            callLogoutCancel(callback);
            return;
        }
        try
        {
            // Token and profile are cleared before LoginManager.logOut; an exception anywhere in
            // this sequence goes to onFailed instead of propagating.
            LoginManager loginManager = LoginManager.getInstance();
            // Deleting token
            AccessToken.setCurrentAccessToken(null);
            // Deleting profile
            Profile.setCurrentProfile(null);
            loginManager.logOut();
            callLogoutSuccess(callback);
        }
        catch (Exception e)
        {
            callLogoutFailed(callback, e);
        }
    }

    /**
     * Calls onFailed directly when already on the main thread and otherwise posts it to the main
     * looper, so logout outcomes always reach the caller on the main thread; a null callback is
     * ignored.
     */
    private void callLogoutFailed(IThirdAuthCenter.AuthCallback<Void> callback, Exception e)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            if (null != callback)
            {
                callback.onFailed(e);
            }
        }
        else
        {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() ->
            {
                if (null != callback)
                {
                    callback.onFailed(e);
                }
            });
        }
    }

    /**
     * Same main-thread delivery as callLogoutFailed, for onCancel.
     */
    private void callLogoutCancel(IThirdAuthCenter.AuthCallback<Void> callback)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            if (null != callback)
            {
                callback.onCancel();
            }
        }
        else
        {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() ->
            {
                if (null != callback)
                {
                    callback.onCancel();
                }
            });
        }
    }

    /**
     * Same delivery rule, reporting success with a null value since the logout result type is
     * Void.
     */
    private void callLogoutSuccess(IThirdAuthCenter.AuthCallback<Void> callback)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            if (null != callback)
            {
                callback.onSuccess(null);
            }
        }
        else
        {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() ->
            {
                if (null != callback)
                {
                    callback.onSuccess(null);
                }
            });
        }
    }

    @Override
    public boolean isLogin()
    {
        // An expired token counts as logged out, just like a missing one.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }
}
