/*
 * Callback contract for channel push events, each delivered with its data, and for the ids of
 * channels that were left.
 */
package com.kwai.imsdk.internal.dataobj;

import com.kuaishou.protobuf.im.basic.channel.nano.ChannelEvent;
import com.kuaishou.protobuf.im.basic.channel.nano.ChannelEventData;

/**
 * Told about channel events and about the channels the user has left.
 */
public interface PushEventListener {
    void onPushEvent(ChannelEvent event, ChannelEventData data);

    void onChannelsQuit(String[] channelIds);
}
