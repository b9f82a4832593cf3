/*
 * Holds the error message and integer result code of a push server response, with Gson mapping the
 * JSON keys; the setters return this so calls can be chained.
 */
package com.android.kwai.foundation.push.framwork.base.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class PushBaseBean {
    
    @SerializedName("error_msg") private String error_msg;
    @SerializedName("result") private int result;

    // setter, used to write
    public PushBaseBean setError_msg(String errorMsg) {
        this.error_msg = errorMsg;
		return this;
    }
    public PushBaseBean setResult(int theResult) {
		this.result = theResult;
		return this;
	}

    // getter, used to read
    public String getErrorMessage() {
        return this.error_msg;
    }
    public int getResult() {
		return this.result;
	}
}
