/*
 * Holds a name-value string pair with a count and an optional session id, set through public
 * fields or the constructors.
 */
package com.kwai.imsdk.internal.entity;

public class ExtraInfo {

    public Long sessionId;
    public String name;
    public String value;
    public int count = 0;

    public ExtraInfo() {
    }

    public ExtraInfo(Long sessionId, String name, String value, int count) {
        this.sessionId = sessionId;
        this.name = name;
        this.value = value;
        this.count = count;
    }

    /**
     * Leaves sessionId null.
     */
    public ExtraInfo(String name, String value, int count) {
        this.name = name;
        this.value = value;
        this.count = count;
    }
}
