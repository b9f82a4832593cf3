/*
 * Two callbacks: one takes an upload token, the other takes an action name and its data as
 * strings.
 */
package com.kwai.chat.kwailink.client;

/**
 * Gets the notifier data pushed by the link.
 */
public interface PushNotifierListener {
    void onUploadLog(String uploadToken);

    void onOtherPushNotifierData(String action, String data);
}
