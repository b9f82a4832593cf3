/*
 * Holds a decoded A/B config response: a result code, an error message and an experiment list,
 * with the JSON names set by SerializedName. ABRecognize accepts it only when result is 1.
 */
package com.android.kwai.foundation.ab;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Keep
class ABBean {

    @SerializedName("result")
    private int result;

    @SerializedName("error_msg")
    private String errorMsg;

    /**
     * Starts as an empty list; setExperiments can still replace it with null.
     */
    @SerializedName("experiments")
    private List<ABExperiment> experiments = new ArrayList<>();

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<ABExperiment> getExperiments() {
        return experiments;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setExperiments(List<ABExperiment> experiments) {
        this.experiments = experiments;
    }
}
