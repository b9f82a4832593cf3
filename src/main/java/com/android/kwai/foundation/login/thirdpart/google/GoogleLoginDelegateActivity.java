/*
 * Performs one Google sign-in in a short-lived activity that shows a loading layout, and reports
 * the outcome by publishing tagged events for GoogleThirdAuthCenter. If a previously signed-in
 * account is cached, it is published at once. Otherwise a reachability check runs first, then the
 * sign-in intent is launched and its result is decoded in onActivityResult. Every path that
 * reaches a result finishes the activity.
 */
package com.android.kwai.foundation.login.thirdpart.google;

import android.accounts.NetworkErrorException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.utils.NetworkUtil;

import com.android.kwai.foundation.login.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleLoginDelegateActivity extends AppCompatActivity
{
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult, so only the
     * sign-in result is decoded.
     */
    private static final int RC_SIGN_IN = 1001;
    public static final String GOOGLE_LOGIN_SUCCESS = "GOOGLE_LOGIN_SUCCESS";
    public static final String GOOGLE_LOGIN_CANCEL = "GOOGLE_LOGIN_CANCEL";
    /**
     * Failure tag; its event carries the exception in mException, including the
     * network-unreachable case.
     */
    public static final String GOOGLE_LOGIN_FIELD = "GOOGLE_LOGIN_FIELD";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The loading layout stays visible while the reachability check and the sign-in screen
        // run.
        setContentView(R.layout.progress_loading_activity_layout);

        callLogin();
    }

    /**
     * Requests email, profile, an ID token and a server auth code, the last two for the client id
     * held in the server_client_id string resource.
     */
    private void callLogin()
    {
        // 配置Google SignIn
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.server_client_id))
                .requestServerAuthCode(getString(R.string.server_client_id))
                .requestProfile()
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Check for existing Google Sign In account, if the user is already signed in the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // Only when no account is cached are the network checked and the sign-in screen shown; a
        // cached account is published as success with no network check.
        if (account == null)
        {

            // An unreachable network is published as a failure carrying a NetworkErrorException,
            // and the activity closes without opening the sign-in screen.
            NetworkUtil.isReachable(new NetworkUtil.Callback() {
                @Override
                public void onAvailable()
                {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }

                @Override
                public void onUnavailable()
                {
                    EventPublish.publish(GOOGLE_LOGIN_FIELD, new GoogleLoginDelegateEvent(new NetworkErrorException("network not reachable")));
                    GoogleLoginDelegateActivity.this.finish();
                }
            });
        }
        else
        {
            EventPublish.publish(GOOGLE_LOGIN_SUCCESS, new GoogleLoginDelegateEvent(account));
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // getResult throws ApiException when sign-in failed, so such failures arrive through the
        // catch; a null account without an exception is published as a failure with the task's own
        // exception.
        if (requestCode == RC_SIGN_IN && resultCode == RESULT_OK)
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try
            {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null)
                {
                    EventPublish.publish(GOOGLE_LOGIN_SUCCESS, new GoogleLoginDelegateEvent(account));
                }
                else
                {
                    EventPublish.publish(GOOGLE_LOGIN_FIELD, new GoogleLoginDelegateEvent(task.getException()));
                }
            }
            catch (ApiException e)
            {
                EventPublish.publish(GOOGLE_LOGIN_FIELD, new GoogleLoginDelegateEvent(e));
            }
        }
        else if (requestCode == RC_SIGN_IN && resultCode == RESULT_CANCELED)
        {
            // 用户取消
            EventPublish.publish(GOOGLE_LOGIN_CANCEL);
        }

        super.onActivityResult(requestCode, resultCode, data);

        // Finishes after any result, including codes other than the sign-in one, although no event
        // is published for those codes.
        finish();
    }
}
