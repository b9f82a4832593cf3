/*
 * Runs the third-party login flows of KwaiAuthCenter. Each test first seeds the SDK's signed-in
 * state through AccessToken or GoogleSignIn, then calls login with a recording callback.
 * Robolectric only records the intents an activity start sends, so the test launches the queued
 * delegate activity by hand. The outcomes and results lists show what reached the caller. tearDown
 * clears both signed-in states so that one test's account is never visible to another.
 */
package com.android.kwai.foundation.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.kwai.foundation.login.thirdpart.IAuth;
import com.android.kwai.foundation.login.thirdpart.IThirdAuthCenter;
import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThirdPartyLoginTest {
    /**
     * Names of the callback methods that were called, in call order.
     */
    private final List<String> outcomes = new ArrayList<>();
    /**
     * Success payloads and failure exceptions in call order. onCancel adds nothing here, so after
     * a cancel the indices no longer line up with outcomes.
     */
    private final List<Object> results = new ArrayList<>();

    @After
    public void tearDown() {
        AccessToken.setCurrentAccessToken(null);
        GoogleSignIn.setLastSignedInAccount(null);
    }

    /**
     * Every recorder shares the same two lists, so a second login appends after the first.
     */
    private <T> IThirdAuthCenter.AuthCallback<T> recorder() {
        return new IThirdAuthCenter.AuthCallback<T>() {
            @Override
            public void onSuccess(T result) {
                outcomes.add("success");
                results.add(result);
            }

            @Override
            public void onFailed(Exception e) {
                outcomes.add("failed");
                results.add(e);
            }

            @Override
            public void onCancel() {
                outcomes.add("cancel");
            }
        };
    }

    /** Starts the delegate activity the center asked for, as Android would. */
    private Activity runStartedDelegate() {
        // getNextStartedActivity consumes the recorded intent, so each call handles exactly one
        // login.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup drives the delegate to the resumed state. Idling the looper afterwards lets any
        // result posted to the main thread reach the callback.
        Activity delegate = Robolectric.buildActivity(
                (Class<? extends Activity>) classOf(started), started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return delegate;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An unloadable class name fails the test as an assertion instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void facebookLoginDeliversSignedInTokenToCaller() {
        AccessToken token = new AccessToken("fb-token", "fb-user", null);
        AccessToken.setCurrentAccessToken(token);
        IThirdAuthCenter<LoginResult, Void> center =
                KwaiAuthCenter.getThirdCenter(RuntimeEnvironment.getApplication(), IAuth.FACEBOOK);

        center.login(recorder());
        Activity delegate = runStartedDelegate();

        assertEquals(List.of("success"), outcomes);
        // The LoginResult must wrap the very token that was set above.
        assertSame(token, ((LoginResult) results.get(0)).getAccessToken());
        // The delegate finishes itself once it has delivered the result.
        assertTrue(delegate.isFinishing());
        assertTrue(center.isLogin());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void facebookLoginWithoutAccountFailsAndAllowsAnotherLogin() {
        // No token is set, so the first login fails. The second login shows that a failed attempt
        // still leaves the center able to start another.
        IThirdAuthCenter<LoginResult, Void> center =
                KwaiAuthCenter.getThirdCenter(RuntimeEnvironment.getApplication(), IAuth.FACEBOOK);

        center.login(recorder());
        runStartedDelegate();
        assertEquals(List.of("failed"), outcomes);

        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-user", null));
        center.login(recorder());
        runStartedDelegate();
        assertEquals(List.of("failed", "success"), outcomes);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void googleLoginDeliversAccountAndLogoutSignsOut() {
        GoogleSignInAccount account = new GoogleSignInAccount("g-1", "a@example.com", "id-token");
        GoogleSignIn.setLastSignedInAccount(account);
        IThirdAuthCenter<GoogleSignInAccount, Void> center =
                KwaiAuthCenter.getThirdCenter(RuntimeEnvironment.getApplication(), IAuth.GOOGLE);

        center.login(recorder());
        runStartedDelegate();
        assertEquals(List.of("success"), outcomes);
        assertSame(account, results.get(0));

        // logout calls onSuccess before returning and starts no activity, so no delegate is run.
        center.logout(recorder());
        assertEquals(List.of("success", "success"), outcomes);
        assertFalse(center.isLogin());
    }
}
