/*
 * Callback interface that receives an integer error code and a message.
 */
package com.kwai.imsdk;

public interface ErrorListener {

    void onError(int errorCode, String errorMsg);
}
