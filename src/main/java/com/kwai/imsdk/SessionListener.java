package com.kwai.imsdk;

/**
 * 长链接连接、断连回调接口
 */
public interface SessionListener {

    /**
     * 连接建立时的回调接口
     */
    public void onConnected();

    /**
     * 连接断开时的回调接口
     */
    public void onDisconnected();
}
