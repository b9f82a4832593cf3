/*
 * Base link that stores its successor and forwards calls it does not handle. If no successor is
 * set, the call is dropped silently. By default it ignores view destruction.
 */
package com.android.kwai.foundation.im_plugin

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterNativeView

abstract class AbstractChainHandler : ChainLink {
  private var next: ChainLink? = null

  override fun setNext(chain: ChainLink) {
    next = chain
  }

  fun passToNext(methodCall: MethodCall, result: MethodChannel.Result) {
    next?.handle(methodCall, result)
  }



  override fun onViewDestroy(view: FlutterNativeView?): Boolean = false
}
