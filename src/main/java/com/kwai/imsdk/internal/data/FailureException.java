/*
 * Exception that carries a result code, an error message and an optional value. mErrorMsg is not
 * passed to Exception, so getMessage() returns null.
 */
package com.kwai.imsdk.internal.data;

public class FailureException extends Exception {
    private static final long serialVersionUID = -8324500884210429211L;

    /**
     * 错误码
     */
    public int mResultCode;


    public String mErrorMsg;

    /**
     * 返回值
     */
    public Object mValue;


    public FailureException() {

    }

    public FailureException(int errorCode, String errorMsg) {
        mErrorMsg = errorMsg;
        mResultCode = errorCode;
    }
}
