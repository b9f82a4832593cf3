/*
 * Answers Flutter method-channel calls asking whether the app is a debug or integration build, and
 * hands them to the first DebugService found by ServiceLoader. registerWith attaches a new handler
 * to the "fenverio.xyz/debug" channel. onMethodCall answers notImplemented when no provider was
 * found or when the method name is unknown.
 */
package xyz.fenverio.flutter.debug

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.util.ServiceLoader

class DebugMethodHandler private constructor(
    private val service: DebugService?
) : MethodChannel.MethodCallHandler {


    /**
     * Only the first provider found is used; if there is none, service stays null and every call
     * gets notImplemented.
     */
    constructor() : this(ServiceLoader.load(DebugService::class.java).firstOrNull())

    companion object {

        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            MethodChannel(
                registrar.messenger(),
                "fenverio.xyz/debug"
            ).setMethodCallHandler(DebugMethodHandler())
        }
    }

    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        if (null == this.service) {
            result.notImplemented()
            return
        }

        when (call.method) {

            "isIntegration" -> {
                result.success(service.isIntegration())
                return
            }

            "isDebug" -> {
                result.success(service.isDebug())
                return
            }
        }

        result.notImplemented()
        return
    }
}
