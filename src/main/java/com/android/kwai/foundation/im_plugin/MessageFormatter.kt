package com.android.kwai.foundation.im_plugin

import com.kwai.imsdk.msg.KwaiMsg

// Falls back to the message type when toString() throws
fun KwaiMsg.describe(): String = runCatching {
    // Keeps logging inside the send callbacks from throwing.
    toString()
}.getOrElse { "KwaiMsg(${msgType})" }
