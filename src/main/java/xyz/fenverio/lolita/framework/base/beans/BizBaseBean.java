package xyz.fenverio.lolita.framework.base.beans;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every backend reply: result 1 is success, any other code comes with error_msg.
 */
@Keep
public class BizBaseBean {
    @SerializedName("result")
    private int result;
    @SerializedName("error_msg")
    private String errorMessage;

    public int getResult() {
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
