/* Stand-in for the Facebook SDK's result callback (sign-in service, not rebuilt): plain, called members only. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
