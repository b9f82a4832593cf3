/*
 * Conversation target kinds with protocol codes that differ from their ordinals.
 */
package com.android.kwai.foundation.im_plugin

import io.flutter.plugin.common.MethodCall

enum class TargetType(val value: Int) {
  SINGLE(0),
  GROUP(4),
  CHANNEL(5),
  AGGREGATE(6);


  companion object {
    @JvmStatic
    fun parseTargetType(methodCall: MethodCall): Int {
      // A missing argument throws here because of the non-null assertion.
      val targetTypeIndex = methodCall.argument<Int>("targetType")!!
      // The incoming index is compared against ordinals. For example, 1 matches GROUP's ordinal
      // and returns 4. An unmatched index returns -1.
      if (targetTypeIndex == SINGLE.ordinal) return SINGLE.value
      if (targetTypeIndex == AGGREGATE.ordinal) return AGGREGATE.value
      if (targetTypeIndex == CHANNEL.ordinal) return CHANNEL.value
      return if (targetTypeIndex == GROUP.ordinal) GROUP.value else -1
    }
  }
}
