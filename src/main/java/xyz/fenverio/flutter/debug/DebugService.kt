/*
 * Contract a provider implements to report the debug and integration build flags.
 */
package xyz.fenverio.flutter.debug

interface DebugService {

    fun isDebug(): Boolean

    fun isIntegration(): Boolean
}
