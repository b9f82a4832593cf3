/*
 * Contract for one link in the method-call chain: handle a call, accept a successor, and hear view
 * destruction.
 */
package com.android.kwai.foundation.im_plugin

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

interface ChainLink : PluginRegistry.ViewDestroyListener {
  fun handle(methodCall: MethodCall, result: MethodChannel.Result)
  fun setNext(chain: ChainLink)

}
