/*
 * Single callback that receives a notice together with its ack command and merge key.
 */
package com.kwai.chat.sdk.client;

public interface NoticeListener {

    void onNoticeAccept(String ackCmd, String mergeKey, String notice);
}
