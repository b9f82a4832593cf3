package com.android.kwai.foundation.im_plugin

import com.kwai.imsdk.a_2
import io.flutter.plugin.common.MethodCall

// Chat target read from the "target" and "category" arguments of a method call
class MethodCallChatTarget(private val call: MethodCall) : a_2 {
    override fun a() = TargetType.parseTargetType(call)

    override fun b(): String {
        // Absent arguments give an empty string and 0, never null.
        return call.argument<String?>("target") ?: ""
    }

    override fun c(): Int {
        return call.argument<Int?>("category") ?: 0
    }
}
