package com.android.kwai.foundation.im_plugin

import com.kwai.imsdk.MessageTarget
import io.flutter.plugin.common.MethodCall

// Chat target read from the "target" and "category" arguments of a method call
class MethodCallChatTarget(private val call: MethodCall) : MessageTarget {
    override fun getTargetType() = TargetType.parseTargetType(call)

    override fun getTargetId(): String {
        // Absent arguments give an empty string and 0, never null.
        return call.argument<String?>("target") ?: ""
    }

    override fun getSubType(): Int {
        return call.argument<Int?>("category") ?: 0
    }
}
