package com.kwai.chat.sdk.client;

/**
 * imsdk发送可用状态监听
 */
public abstract class SendStateListener {

    /**
     * 监听发送可用状态的变化
     *
     * @param available true 变为可用；false 变为不可用
     */
    public abstract void onSendAvailableStateChanged(boolean available);

    /**
     * 监听发送可用状态的更新
     */
    public void onSendAvailableStateUpdated(boolean available) {

    }
}
