/*
 * Runs one Facebook login inside a short-lived activity and reports the outcome by publishing
 * tagged events instead of returning a result. On create it registers a result callback with the
 * shared LoginManager. It then either reuses a current unexpired access token, rebuilding a
 * LoginResult from permission sets cached in SharedPreferences, or starts a read-permission login.
 * Login results come back through onActivityResult, which hands OK results to the CallbackManager
 * so the registered callback fires. Each handled outcome publishes one of three tags and finishes
 * the activity, and FacebookThirdAuthCenter listens for those tags.
 */
package com.android.kwai.foundation.login.thirdpart.facebook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.elnenia.android.lib.event.EventPublish;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FacebookLoginDelegateActivity extends AppCompatActivity
{
    /**
     * Request code of the SDK's login flow; onActivityResult compares against it so only login
     * results are routed to the CallbackManager.
     */
    private static final int RC_SIGN_IN = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
    public static final String FACEBOOK_LOGIN_SUCCESS = "FACEBOOK_LOGIN_SUCCESS";
    public static final String FACEBOOK_LOGIN_CANCEL = "FACEBOOK_LOGIN_CANCEL";
    /**
     * Tag for login errors; its event carries the FacebookException in mException.
     */
    public static final String FACEBOOK_LOGIN_FIELD = "FACEBOOK_LOGIN_FIELD";
    /**
     * SharedPreferences file that caches the most recent granted and denied permission sets,
     * written on success and read when an existing token is reused.
     */
    public static final String FACEBOOK_SP_FILE = "facebook_login_data";

    /**
     * Created in onCreate and used for registration, for forwarding results in onActivityResult,
     * and for unregistration in loginComplete.
     */
    private CallbackManager mManager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 初始化 CallbackManager
        mManager = new CallbackManagerImpl();

        // 初始化 FacebookLoginManager
        final LoginManager loginManager =
                LoginManager.getInstance();

        // Local alias of the field, so the instance registered below is the same one loginComplete
        // later unregisters.
        CallbackManager mManager = this.mManager;

        FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>()
        {

            @Override
            public void onSuccess(LoginResult loginResult)
            {
                // 读取本次授权获得的权限集合，存入SharedPreferences
                SharedPreferences shared = getSharedPreferences(FACEBOOK_SP_FILE, MODE_PRIVATE);
                // Each set is written only if non-null, so a missing set leaves the previously
                // cached value in place.
                if (loginResult.getRecentlyGrantedPermissions() != null)
                {
                    shared.edit().putStringSet("recentlyGrantedPermissions", loginResult.getRecentlyGrantedPermissions()).apply();
                }
                if (loginResult.getRecentlyDeniedPermissions() != null)
                {
                    shared.edit().putStringSet("recentlyDeniedPermissions", loginResult.getRecentlyDeniedPermissions()).apply();
                }
                // The success event is published before loginComplete, because finishing the
                // activity is the last step.
                EventPublish.publish(FACEBOOK_LOGIN_SUCCESS, new FacebookLoginDelegateEvent(loginResult));
                loginComplete();
            }

            @Override
            public void onCancel()
            {
                // Cancel is published with no event object.
                EventPublish.publish(FACEBOOK_LOGIN_CANCEL);
                loginComplete();
            }

            @Override
            public void onError(FacebookException error)
            {
                EventPublish.publish(FACEBOOK_LOGIN_FIELD, new FacebookLoginDelegateEvent(error));
                FacebookLoginDelegateActivity.this.loginComplete();
            }

        };

        // Registration must happen before callLogin, so results that arrive later through the
        // CallbackManager reach this callback.
        if (!(mManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        } else {
            loginManager.registerCallback(mManager, callback);

            callLogin();
        }
    }

    /**
     * Shared ending for the three callback outcomes: removes the registration made in onCreate
     * from the singleton LoginManager, then closes the activity.
     */
    private void loginComplete()
    {
        LoginManager.getInstance().unregisterCallback(mManager);
        finish();
    }

    /**
     * Picks reuse or a fresh login from token validity: a non-null, unexpired current token skips
     * the Facebook login screen entirely.
     */
    private void callLogin()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // 已经登录
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn)
        {
            //读取SharedPreferences中的权限集合
            SharedPreferences shared = getSharedPreferences(FACEBOOK_SP_FILE, MODE_PRIVATE);
            // Empty sets are the defaults when nothing was cached, so the rebuilt LoginResult
            // never receives null permission sets.
            Set<String> grantedPermissions = shared.getStringSet("recentlyGrantedPermissions",
                    new HashSet<>());
            Set<String> deniedPermissions = shared.getStringSet("recentlyDeniedPermissions",
                    new HashSet<>());
            LoginResult loginResult = new LoginResult(accessToken, grantedPermissions,
                    deniedPermissions);

            EventPublish.publish(FACEBOOK_LOGIN_SUCCESS, new FacebookLoginDelegateEvent(loginResult));

            // No login screen was opened on this path, so the activity closes right after
            // publishing.
            finish();
        }
        else
        {
            // Asks only for the public_profile and email read permissions; the outcome arrives
            // through onActivityResult.
            LoginManager.getInstance()
                    .logInWithReadPermissions(FacebookLoginDelegateActivity.this,
                            Arrays.asList("public_profile", "email"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only an OK login result reaches the CallbackManager, which then invokes the callback
        // from onCreate. A cancelled login is published and the activity finishes here, while any
        // other code is only passed to the superclass and leaves the activity open.
        if (requestCode == RC_SIGN_IN && resultCode == RESULT_OK)
        {
            mManager.onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == RC_SIGN_IN && resultCode == RESULT_CANCELED)
        {
            // 用户取消
            EventPublish.publish(FACEBOOK_LOGIN_CANCEL);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
