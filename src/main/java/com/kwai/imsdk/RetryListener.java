/*
 * Extends ErrorListener, so implementers handle onError as well as onRetry.
 */
package com.kwai.imsdk;

public interface RetryListener extends ErrorListener {

    void onRetry();
}
