/*
 * Mutable pair of a count and the MessageInfo it refers to.
 */
package com.kwai.imsdk.internal.data;

import com.kwai.imsdk.MessageInfo;

public final class TargetedCount {
    public int count;
    public MessageInfo target;

    public TargetedCount(int count, MessageInfo target) {
        this.count = count;
        this.target = target;
    }
}
