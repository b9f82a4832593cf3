/*
 * Sends one channel heartbeat for this instance's subscribed channels and applies the server's
 * quit list to local state. call reads the stored subscription string for the manager's instance
 * key, splits it, and sends it synchronously as "Channel.Heartbeat". With no channels it skips the
 * network and returns code 1004. When the reply succeeds and names channels to quit, those ids are
 * removed from the stored subscription string and the result is saved. The manager then clears
 * those channels' messages and receiptListener is told. ImManagerInternal.heartbeatChannels runs
 * one of these per instance on an io thread with a timeout.
 */
package com.kwai.imsdk.internal;

import android.text.TextUtils;

import com.kuaishou.protobuf.im.basic.channel.nano.ChannelHeartbeatRequest;
import com.kuaishou.protobuf.im.basic.channel.nano.ChannelHeartbeatResponse;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.internal.biz.KeyValueBiz;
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

final class ChannelHeartbeatTask implements Callable<Result2<ChannelHeartbeatResponse>> {

    /**
     * Supplies the instance key that selects the subscriptions, signal client and preferences, and
     * receives the cleanup calls for quit channels.
     */
    final ImManagerInternal manager;

    ChannelHeartbeatTask(ImManagerInternal manager) {
        this.manager = manager;
    }

    @Override
    public Result2<ChannelHeartbeatResponse> call() {
        String rawChannelId = ChannelSubscriptions.forAccount(manager.instanceKey).getSubscribedChannels();
        String[] channelIds = null;
        // A null or empty stored string leaves channelIds null, which the check below treats like
        // an empty array.
        if (!TextUtils.isEmpty(rawChannelId)) {
            channelIds = ChannelSubscriptions.split(rawChannelId);
        }
        Result2<ChannelHeartbeatResponse> response;
        KwaiClient client = KwaiClient.getInstance(manager.instanceKey);
        if (channelIds == null || channelIds.length == 0) {
            // The error result has no value, so the quit handling below is skipped because its
            // code is not 0.
            response = new Result2<>(1004);
            response.errorMsg = "channel ids is empty";
        } else {
            ChannelHeartbeatRequest request = new ChannelHeartbeatRequest();
            request.channelIds = channelIds;
            // sendSync blocks this io thread until the reply arrives; parseResponse wraps it as a
            // Result2 carrying a code and the decoded response.
            response = MessageSDKClient.parseResponse(KwaiSignalManager.getInstance(client.instanceId)
                            .sendSync("Channel.Heartbeat", ChannelHeartbeatRequest.toByteArray(request)),
                    ChannelHeartbeatResponse.class);
        }
        // 服务端返回需要退出的频道时，同步本地订阅列表并清理消息
        if (response.code == 0 && response.value != null &&
                !CollectionUtils.isEmpty(response.value.quitChannelIds)) {
            ChannelSubscriptions channelSubscriptions = ChannelSubscriptions.forAccount(manager.instanceKey);
            String[] arrayOfChannels = response.value.quitChannelIds;
            MyLog.v("ChannelUtils", "removeChannelIds : " + ChannelSubscriptions.join(Arrays.asList(arrayOfChannels)));
            if (arrayOfChannels != null && arrayOfChannels.length != 0) {
                // Re-reads the stored list through the subscriptions object's accountId, so
                // removal works on the value stored now rather than the ids sent in the request.
                String result = ChannelSubscriptions.forAccount(channelSubscriptions.accountId).getSubscribedChannels();
                MyLog.v("ChannelUtils", "getChannelList : " + result);
                List<String> channelList;
                if (!TextUtils.isEmpty(result)) {
                    channelList = new ArrayList<>(Arrays.asList(ChannelSubscriptions.split(result)));
                } else {
                    channelList = new ArrayList<>();
                }
                if (!channelList.isEmpty()) {
                    // List.remove drops only the first matching entry for each quit id; ids that
                    // are not subscribed are ignored.
                    for (String str : arrayOfChannels) {
                        channelList.remove(str);
                    }
                }
                // The HashSet removes any remaining duplicates but does not keep the original
                // order of the joined string.
                Set<String> subscribedChannels = new HashSet<>(channelList);
                channelSubscriptions.subscribedChannels = ChannelSubscriptions.join(new ArrayList<>
                        (subscribedChannels));
                MyLog.v("ChannelUtils", "setChannelList : " + channelSubscriptions.subscribedChannels);

                PreferenceBiz preferenceBiz = PreferenceBiz.getInstance(channelSubscriptions.accountId);
                String newValue = channelSubscriptions.subscribedChannels;
                // Persists the new joined list under the account-prefixed key so later reads of
                // the subscriptions see the removal.
                KeyValueBiz.save(new ExtraInfo(preferenceBiz.prefixKey("key_has_subscribed_channel"), newValue, 1));
            }
            // Runs after the save, so the cleanup and the listener see the already reduced
            // subscription list.
            ImManagerInternal.clearChannelMessages(manager, response.value.quitChannelIds);
            manager.receiptListener.onChannelsQuit(response.value.quitChannelIds);
        }
        // Returned unchanged to the subscriber, whether it is the 1004 result, a server error or a
        // success.
        return response;
    }
}
