/*
 * Drives Google sign-in and sign-out for the shared auth-center abstraction. login subscribes one
 * listener to the three tags of GoogleLoginDelegateActivity and starts the activity. The first
 * event becomes a callback, after which the listener unsubscribes and clears loginInProgress.
 * logout builds a sign-in client and calls signOut, reporting at once when the returned task is
 * already finished, or later through task listeners. Whether sign-out worked is judged afterwards
 * by isLogin, which counts the user as signed in only while a cached account exists and no login
 * is pending.
 */
package com.android.kwai.foundation.login.thirdpart.google;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;

import com.android.kwai.foundation.login.R;
import com.android.kwai.foundation.login.thirdpart.AbsThirdAuthCenter;
import com.android.kwai.foundation.login.thirdpart.IThirdAuthCenter;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

public class GoogleThirdAuthCenter extends AbsThirdAuthCenter<GoogleSignInAccount, Void>
{
    /**
     * Static strong reference to the pending login's listener; set when login subscribes and
     * cleared once the listener handles its event.
     */
    private static Object HOLDER;
    /**
     * Read by isLogin and logout as well as login, so while true the user is reported as not
     * signed in and logout reports cancel.
     */
    public boolean loginInProgress = false;

    public GoogleThirdAuthCenter(Context appContext, int auth)
    {
        super(appContext, auth);
    }

    @Override
    public void login(IThirdAuthCenter.AuthCallback<GoogleSignInAccount> callback)
    {
        // Repeated calls while a sign-in is pending return without ever invoking their callback.
        if (loginInProgress)
        {
            return;
        }

        loginInProgress = true;

        IEventListener<GoogleLoginDelegateEvent> listener = new IEventListener<GoogleLoginDelegateEvent>()
        {
            @Override
            public boolean onEvent(String tag, GoogleLoginDelegateEvent event)
            {
                if (GoogleLoginDelegateActivity.GOOGLE_LOGIN_SUCCESS.equals(tag))
                {
                    if (callback != null)
                    {
                        callback.onSuccess(event.mGoogleSignInAccount);
                    }
                }
                else if (GoogleLoginDelegateActivity.GOOGLE_LOGIN_FIELD.equals(tag))
                {
                    if (callback != null)
                    {
                        callback.onFailed(event.mException);
                    }
                }
                else if (GoogleLoginDelegateActivity.GOOGLE_LOGIN_CANCEL.equals(tag))
                {
                    // Cancel events carry no payload, and this branch reads none.
                    if (callback != null)
                    {
                        callback.onCancel();
                    }
                }

                // The listener removes itself from all three tags after the first event of any
                // kind, so each login call yields at most one callback.
                EventPublish.unRegister(GoogleLoginDelegateActivity.GOOGLE_LOGIN_SUCCESS, this);
                EventPublish.unRegister(GoogleLoginDelegateActivity.GOOGLE_LOGIN_FIELD, this);
                EventPublish.unRegister(GoogleLoginDelegateActivity.GOOGLE_LOGIN_CANCEL, this);
                HOLDER = null;

                loginInProgress = false;

                return true;
            }
        };

        HOLDER = listener;

        EventPublish.register(GoogleLoginDelegateActivity.GOOGLE_LOGIN_SUCCESS, listener);
        EventPublish.register(GoogleLoginDelegateActivity.GOOGLE_LOGIN_FIELD, listener);
        EventPublish.register(GoogleLoginDelegateActivity.GOOGLE_LOGIN_CANCEL, listener);

        Intent intent = new Intent(mContext, GoogleLoginDelegateActivity.class);
        // An application context cannot start an activity without a new task, so the flag is added
        // only in that case.
        if (mContext instanceof Application)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        mContext.startActivity(intent);
    }

    @Override
    public void logout(IThirdAuthCenter.AuthCallback<Void> callback)
    {
        // Since isLogin is false while a login is pending, both guards lead to onCancel rather
        // than to a sign-out.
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

        // Any exception while building the client or starting signOut is printed and reported
        // through onFailed.
        try
        {
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(mContext.getString(R.string.server_client_id))
                    .requestProfile()
                    .build();

            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(mContext, gso);
            Task task = googleSignInClient.signOut();

            // A task that has already finished in any state is handled right away by
            // callLogoutSuccessOrFailed. A pending task instead gets three listeners: the
            // completion listener reports only successful tasks, while cancellation and failure go
            // to their own helpers.
            if (task.isComplete() || task.isCanceled() || task.isSuccessful())
            {
                callLogoutSuccessOrFailed(callback, task);
            }
            else
            {
                task.addOnCompleteListener((t) ->
                {
                    if (t.isSuccessful())
                    {
                        callLogoutSuccessOrFailed(callback, t);
                    }
                });

                task.addOnCanceledListener(() ->
                {
                    callLogoutCancel(callback);
                });

                task.addOnFailureListener((e) ->
                {
                    callLogoutFailed(callback, e);
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            callLogoutFailed(callback, e);
        }
    }

    /**
     * Runs onFailed immediately when on the main thread or posts it there from other threads; a
     * null callback is ignored.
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
     * Same main-thread delivery rule as callLogoutFailed, for onCancel.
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
     * Decides the outcome from state rather than from the task: if an account is still cached
     * after sign-out, the task's exception goes to onFailed, otherwise onSuccess gets null. For
     * example, a failed task whose account was nonetheless cleared reports success. Unlike the
     * other two helpers it runs on the calling thread, and it prints and swallows any exception a
     * callback throws.
     */
    private void callLogoutSuccessOrFailed(IThirdAuthCenter.AuthCallback<Void> callback, Task<Void> task)
    {
        try
        {
            if (Looper.myLooper() == Looper.getMainLooper())
            {
                if (null != callback)
                {
                    if (isLogin())
                    {
                        callback.onFailed(task.getException());
                    }
                    else
                    {
                        callback.onSuccess(null);
                    }
                }
            }
            else
            {
                if (null != callback)
                {
                    if (isLogin())
                    {
                        callback.onFailed(task.getException());
                    }
                    else
                    {
                        callback.onSuccess(null);
                    }
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isLogin()
    {
        // Combines the last cached sign-in account with the pending-login flag, so the answer is
        // false during a login even when an account is cached.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
        return !loginInProgress && account != null;
    }

}
