/*
 * Callback receiving a batch of changed messages with an integer hint.
 */
package com.kwai.imsdk.internal.client;

import com.kwai.imsdk.msg.KwaiMsg;

import java.util.List;

public interface MessageChangeListener {
    void onMessagesChanged(int changedHint, List<KwaiMsg> msgs);
}
