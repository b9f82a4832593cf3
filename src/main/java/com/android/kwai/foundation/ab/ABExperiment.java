/*
 * Describes one experiment as Gson reads it: its name, group number, effective type string and a
 * raw JSON object of parameters. It has only getters, so its values come from deserialization.
 */
package com.android.kwai.foundation.ab;

import android.support.annotation.Keep;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

@Keep
class ABExperiment {

    @SerializedName("effective_type")
    private String effectiveType;

    @SerializedName("name")
    private String name;

    @SerializedName("group")
    private int group;

    @SerializedName("params")
    private JsonObject params;

    public String getName() {
        return name;
    }

    public JsonObject getParams() {
        return params;
    }

    public int getGroup() {
        return group;
    }

    public String getEffectiveType() {
        return effectiveType;
    }
}
