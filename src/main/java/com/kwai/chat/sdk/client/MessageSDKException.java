/*
 * Checked exception carrying a numeric error code and a message, both also exposed as public
 * fields.
 */
package com.kwai.chat.sdk.client;

public class MessageSDKException extends Exception {
    public int errCode;
    public String errMsg;

    public MessageSDKException(int errcode, String errMsg) {
        super(errMsg);
        this.errCode = errcode;
        this.errMsg = errMsg;
    }
}
