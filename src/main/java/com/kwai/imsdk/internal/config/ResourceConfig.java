/*
 * Gson-mapped download configuration: each field's SerializedName equals its JSON key, and a key
 * absent from the JSON leaves that field null.
 */
package com.kwai.imsdk.internal.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Where resources are downloaded from: a rule per resource type, the default rule for other types,
 * and backup rules per type (keyed by the type as text).
 */
public class ResourceConfig implements Serializable {
    /**
     * Fixed so that serialized copies stay readable when the class changes.
     */
    private static final long serialVersionUID = 1582318663029235457L;

    @SerializedName("defaultRule")
    public ResourceRule defaultRule;
    @SerializedName("rules")
    public List<ResourceRule> rules;
    @SerializedName("backupRules")
    public Map<String, List<ResourceRule>> backupRules;
}
