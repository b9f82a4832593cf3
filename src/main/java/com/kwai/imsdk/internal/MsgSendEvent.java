/*
 * Immutable event value: the int constructor leaves progress at 0, and the float constructor
 * always sets eventType 2.
 */
package com.kwai.imsdk.internal;

/**
 * One step of a send: eventType 0 = started, 1 = sending, 2 = upload progress (in percent).
 */
public final class MsgSendEvent {
    public final int eventType;
    public final float progress;

    public MsgSendEvent(int eventType) {
        this.eventType = eventType;
        this.progress = 0.0f;
    }

    public MsgSendEvent(float progress) {
        this.eventType = 2;
        this.progress = progress;
    }
}
