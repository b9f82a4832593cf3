/*
 * Integer codes for a message's send and receive state.
 */
package com.android.kwai.foundation.im_plugin

/**
 *  消息状态
 */
enum class MessageState(val value: Int) {
    SENDING(0),
    SENT(1),
    SEND_FAILED(2),
    RECEIVED(3),
}
