/*
 * Callback delivering one value through onResult, plus whatever ErrorListener declares.
 */
package com.kwai.imsdk;

public abstract class ValueCallback<T> implements ErrorListener {

    public abstract void onResult(T value);
}
