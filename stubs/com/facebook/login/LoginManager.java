/* Stand-in for the Facebook SDK's login manager (sign-in service, not rebuilt): plain, called members only. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

/**
 * There is no Facebook login screen here: logInWithReadPermissions answers the login request code
 * at once, and the registered callback reports a FacebookException.
 * A signed-in user exists only when AccessToken.setCurrentAccessToken was given one.
 */
public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), (resultCode, data) -> {
                    AccessToken token = AccessToken.getCurrentAccessToken();
                    if (resultCode == Activity.RESULT_OK && token != null) {
                        // The granted and declined permission sets are null, whereas the SDK fills
                        // them from the login response.
                        callback.onSuccess(new LoginResult(token, null, null));
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        callback.onCancel();
                    } else {
                        callback.onError(new FacebookException("Facebook login is not available"));
                    }
                    return true;
                });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        if (callbackManager instanceof CallbackManagerImpl) {
            ((CallbackManagerImpl) callbackManager).unregisterCallback(
                    CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
        }
    }

    /**
     * No login screen: the activity's (public) onActivityResult gets RESULT_OK for the login
     * request code with no data, and the registered callback, finding no current token, reports
     * an error.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.runOnUiThread(() -> {
            try {
                activity.getClass().getMethod("onActivityResult", int.class, int.class, Intent.class)
                        .invoke(activity, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                                Activity.RESULT_OK, null);
            } catch (ReflectiveOperationException e) {
                // Activity.onActivityResult is protected, so unless the activity overrides it as
                // public, getMethod fails and this is thrown on the UI thread, whereas the SDK
                // would open its login screen.
                throw new FacebookException(e.toString());
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
