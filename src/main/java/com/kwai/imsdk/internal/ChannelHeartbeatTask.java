package com.kwai.imsdk.internal;

import android.text.TextUtils;

import com.kuaishou.protobuf.im.basic.channel.nano.ChannelHeartbeatRequest;
import com.kuaishou.protobuf.im.basic.channel.nano.ChannelHeartbeatResponse;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.internal.biz.ExtraInfoBiz;
import com.kwai.imsdk.internal.biz.PreferenceBiz;
import com.kwai.imsdk.internal.client.KwaiClient;
import com.kwai.imsdk.internal.client.MessageSDKClient;
import com.kwai.imsdk.internal.data.Result2;
import com.kwai.imsdk.internal.entity.ExtraInfo;
import com.kwai.imsdk.internal.util.ChannelSubscriptions;
import com.kwai.imsdk.internal.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Runs on the io thread. With no stored channels it returns code 1004 without sending anything.
 * Otherwise it sends a synchronous Channel.Heartbeat.
 */
final class ChannelHeartbeatTask implements Callable<Result2<ChannelHeartbeatResponse>> {

    final ImManagerInternal manager;

    ChannelHeartbeatTask(ImManagerInternal manager) {
        this.manager = manager;
    }

    @Override
    public Result2<ChannelHeartbeatResponse> call() {
        String rawChannelId = ChannelSubscriptions.get(manager.instanceKey).readChannelList();
        String[] channelIds = null;
        if (!TextUtils.isEmpty(rawChannelId)) {
            channelIds = ChannelSubscriptions.split(rawChannelId);
        }
        Result2<ChannelHeartbeatResponse> response;
        KwaiClient client = KwaiClient.get(manager.instanceKey);
        if (channelIds == null || channelIds.length == 0) {
            response = new Result2<>(1004);
            response.errorMsg = "channel ids is empty";
        } else {
            ChannelHeartbeatRequest request = new ChannelHeartbeatRequest();
            request.channelIds = channelIds;
            response = MessageSDKClient.parseResponse(KwaiSignalManager.getInstance(client.subBiz)
                            .sendSync("Channel.Heartbeat", ChannelHeartbeatRequest.toByteArray(request)),
                    ChannelHeartbeatResponse.class);
        }
        // 服务端返回需要退出的频道时，同步本地订阅列表并清理消息
        if (response.resultCode == 0 && response.data != null &&
                !CollectionUtils.isEmpty(response.data.quitChannelIds)) {
            ChannelSubscriptions channelSubscriptions = ChannelSubscriptions.get(manager.instanceKey);
            String[] arrayOfChannels = response.data.quitChannelIds;
            MyLog.v("ChannelUtils", "removeChannelIds : " + ChannelSubscriptions.join(Arrays.asList(arrayOfChannels)));
            if (arrayOfChannels != null && arrayOfChannels.length != 0) {
                String result = ChannelSubscriptions.get(channelSubscriptions.accountId).readChannelList();
                MyLog.v("ChannelUtils", "getChannelList : " + result);
                List<String> channelList;
                if (!TextUtils.isEmpty(result)) {
                    channelList = new ArrayList<>(Arrays.asList(ChannelSubscriptions.split(result)));
                } else {
                    channelList = new ArrayList<>();
                }
                if (!channelList.isEmpty()) {
                    for (String str : arrayOfChannels) {
                        // remove drops only the first occurrence; the HashSet then collapses any
                        // duplicates left.
                        channelList.remove(str);
                    }
                }
                Set<String> subscribedChannels = new HashSet<>(channelList);
                channelSubscriptions.subscribedChannels = ChannelSubscriptions.join(new ArrayList<>
                        (subscribedChannels));
                MyLog.v("ChannelUtils", "setChannelList : " + channelSubscriptions.subscribedChannels);

                PreferenceBiz preferenceBiz = PreferenceBiz.get(channelSubscriptions.accountId);
                String newValue = channelSubscriptions.subscribedChannels;
                ExtraInfoBiz.save(new ExtraInfo(preferenceBiz.buildKey("key_has_subscribed_channel"), newValue, 1));
            }
            // Local cleanup runs on this io thread; onChannelsQuit posts the notification to the
            // main thread.
            ImManagerInternal.clearChannelMessages(manager, response.data.quitChannelIds);
            manager.receiptListener.onChannelsQuit(response.data.quitChannelIds);
        }
        return response;
    }
}
