/*
 * Reads one experiment's group and parameters, with a fallback for each lookup. A reader wraps an
 * experiment, picks one from a bean by name, or wraps nothing. With nothing, getName gives an
 * empty string, getGroup gives null and each param getter gives its default. Param getters also
 * fall back when params or the key are missing, or when the value cannot be converted.
 */
package com.android.kwai.foundation.ab;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

@Keep
public class ABReader {

    private ABExperiment mABExperiment;
    /**
     * Set by every constructor, but getName reads the wrapped experiment's name, not this field.
     */
    private String mExperimentName;

    /**
     * Takes the first experiment with an equal name; with no match, or when the list is null and
     * the loop throws, the reader stays empty.
     */
    public ABReader(@NonNull String experimentName, @NonNull ABBean abBean) {
        mExperimentName = experimentName;
        try {
            for (ABExperiment ex : abBean.getExperiments()) {
                if (mExperimentName.equals(ex.getName())) {
                    mABExperiment = ex;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ABReader(@NonNull ABExperiment experiment) {
        mExperimentName = experiment.getName();
        mABExperiment = experiment;
    }

    // 空的Reader
    public ABReader(@NonNull String experimentName) {
        mExperimentName = experimentName;
    }

    @NonNull
    public String getName() {
        if (mABExperiment == null) {
            return "";
        }
        return mABExperiment.getName();
    }

    @Nullable
    public Integer getGroup() {
        if (mABExperiment == null) {
            return null;
        }
        return mABExperiment.getGroup();
    }

    /**
     * Example: a reader with no experiment returns false for every group, including 0.
     */
    public boolean isGroup(int group) {
        Integer inner = getGroup();
        if (inner == null) {
            return false;
        }
        return inner == group;
    }

    @NonNull
    public String getParamString(String key) {
        return getParamString(key, "");
    }

    @NonNull
    public String getParamString(String key, String defaultValue) {
        if (mABExperiment == null) {
            return defaultValue;
        }
        if (mABExperiment.getParams() == null || !mABExperiment.getParams().has(key)) {
            return defaultValue;
        }
        try {
            // Gson's getAsString also turns numbers and booleans into text; a JSON object or JSON
            // null throws, and the default is returned.
            return mABExperiment.getParams().get(key).getAsString();
        } catch (Exception e) {
        }
        return defaultValue;
    }

    @NonNull
    public boolean getParamBoolean(String key) {
        return getParamBoolean(key, false);
    }

    @NonNull
    public boolean getParamBoolean(String key, boolean defaultValue) {
        if (mABExperiment == null) {
            return defaultValue;
        }
        if (mABExperiment.getParams() == null || !mABExperiment.getParams().has(key)) {
            return defaultValue;
        }
        try {
            // A string value is parsed as text: "true" gives true, while any other text gives
            // false rather than the default, since it does not throw.
            return mABExperiment.getParams().get(key).getAsBoolean();
        } catch (Exception e) {
        }
        return defaultValue;
    }

    @NonNull
    public int getParamInt(String key) {
        return getParamInt(key, -1);
    }

    @NonNull
    public int getParamInt(String key, int defaultValue) {
        if (mABExperiment == null) {
            return defaultValue;
        }
        if (mABExperiment.getParams() == null || !mABExperiment.getParams().has(key)) {
            return defaultValue;
        }
        try {
            // Example: {"n": "12"} gives 12, while {"n": "abc"} throws inside Gson and returns the
            // default.
            return mABExperiment.getParams().get(key).getAsInt();
        } catch (Exception e) {
        }
        return defaultValue;
    }

    @NonNull
    public float getParamFloat(String key) {
        return getParamFloat(key, -1f);
    }

    @NonNull
    public float getParamFloat(String key, float defaultValue) {
        if (mABExperiment == null) {
            return defaultValue;
        }
        if (mABExperiment.getParams() == null || !mABExperiment.getParams().has(key)) {
            return defaultValue;
        }
        try {
            return mABExperiment.getParams().get(key).getAsFloat();
        } catch (Exception e) {
        }
        return defaultValue;
    }

    @NonNull
    public JsonObject getOriginParam() {
        if (mABExperiment == null) {
            return new JsonObject();
        }
        if (mABExperiment.getParams() == null) {
            return new JsonObject();
        }
        // Returns the experiment's own object, not a copy, so caller changes show in later reads;
        // the empty fallback is a new object on each call.
        return mABExperiment.getParams();
    }
}
