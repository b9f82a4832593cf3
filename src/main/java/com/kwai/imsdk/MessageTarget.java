/*
 * Interface exposing a target's id, type and subtype, implemented by MessageInfo.
 */
package com.kwai.imsdk;

public interface MessageTarget {
    String getTargetId();

    int getTargetType();

    int getSubType();
}
