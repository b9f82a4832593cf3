/*
 * Lets Flutter request Android runtime permissions over the "com.kwai.android.permissions"
 * channel. register binds one PermissionCompat to the registrar's activity. That instance is
 * shared by the call handler that starts requests and by a listener that forwards the system's
 * permission results back to it. Each request gets its own callback holding the Flutter result,
 * which answers with a list of booleans in the same order as the requested permission names.
 */
package xyz.fenverio.lolita.framework.flutter.plugin

import cn.elnenia.android.lib.activity.permisstion.AuthorizationInfo
import cn.elnenia.android.lib.activity.permisstion.PermissionCompat
import cn.elnenia.android.lib.activity.permisstion.callback.SimplePermissionCallback
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class PermissionPlugin private constructor(
    private val permissionCompat: PermissionCompat,
) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "requestPermission" -> {
                // The arguments are read as a list of permission name strings.
                val permissions = call.arguments<List<String>>()
                val permissionCallback = PermissionCallbackImpl(permissions, result)
                permissionCompat.requestPermission(permissionCallback, *permissions.toTypedArray())
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    private class PermissionCallbackImpl constructor(
        private val permissions: List<String>,
        private val result: MethodChannel.Result,
    ) : SimplePermissionCallback() {

        override fun onPermissionResult(permissionList: List<AuthorizationInfo>) {
            // If a permission appears more than once in the callback list, toMap keeps the last
            // entry.
            val permissionMap = permissionList.map {
                it.requestPermission to it.isAuthorization
            }.toMap()
            // Answers in request order, and a requested permission absent from the callback list
            // counts as not granted. So requesting [A, B] with only A granted yields [true,
            // false].
            result.success(permissions.map { permissionMap[it] ?: false })
        }
    }

    private class PermissionResultListener constructor(
        private val permissionCompat: PermissionCompat
    ) : PluginRegistry.RequestPermissionsResultListener {
        override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
        ): Boolean {
            permissionCompat.onRequestPermissionsResult(
                requestCode, permissions, grantResults
            )
            // Returning false tells Flutter the result was not consumed, so other registered
            // permission listeners still receive it.
            return false
        }
    }

    companion object {
        @JvmStatic
        fun register(registrar: PluginRegistry.Registrar) {
            val channel = MethodChannel(registrar.messenger(), "com.kwai.android.permissions")
            // The activity is captured once at registration, and the same PermissionCompat serves
            // both the request and the result paths.
            val permissionCompat = PermissionCompat(registrar.activity())
            val plugin = PermissionPlugin(permissionCompat)
            channel.setMethodCallHandler(plugin)
            val permissionResultListener = PermissionResultListener(permissionCompat)
            registrar.addRequestPermissionsResultListener(permissionResultListener)
        }
    }
}
