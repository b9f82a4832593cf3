/*
 * Bridges Flutter logging calls on the "kwai.kanas.log" channel into Kanas events. Each call's
 * arguments arrive as a string-keyed map. The handler builds a TaskEvent, ElementShowEvent or
 * PageEvent from that map and hands it to the shared Kanas instance. The whole dispatch runs
 * inside runCatching, so each call is answered with either success with null or error "-1"
 * carrying the throwable's message. Companion helpers JSON-encode structured values and coerce
 * integer fields with a fallback of 1.
 */
package xyz.fenverio.lolita.framework.flutter.plugin

import cn.elnenia.android.lib.utils.L
import com.google.gson.Gson
import com.kwai.kanas.Kanas
import com.kwai.kanas.model.CommonParams
import com.kwai.kanas.model.ElementShowEvent
import com.kwai.kanas.model.PageEvent
import com.kwai.kanas.model.TaskEvent
import com.kwai.middleware.azeroth.utils.EventNameValidator
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * The constructor is private, so instances come only from register.
 */
class KanasLogPlugin private constructor(private val registrar: PluginRegistry.Registrar) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {

        // runCatching catches Throwable, so a bad argument cast, a builder exception or the
        // NotImplementedError thrown for unknown methods is reported through result.error rather
        // than escaping the handler.
        runCatching {

            when (call.method) {
                "addTask" -> {

                    val argument = call.arguments<Map<String, Any>>()

                    // A missing "action" or "sessionId" becomes the text "null" via toString;
                    // type, status and operationType default to 1 when absent or unparseable.
                    val commonTaskEvent =
                        TaskEvent.builder().action(argument["action"].toString()).type(
                            getIntParam(
                                argument,
                                "type"
                            )
                        )
                            .status(
                                getIntParam(
                                    argument,
                                    "status"
                                )
                            )
                            .operationType(
                                getIntParam(
                                    argument,
                                    "operationType"
                                )
                            )
                            .sessionId(argument["sessionId"].toString())
                            .params(getStringParam(argument, "params"))
                            .details(getStringParam(argument, "details"))
                            .build()

                    Kanas.Holder.INSTANCE.addEvent(commonTaskEvent)
                }
                "showElement" -> {
                    val argument = call.arguments<Map<String, Any>>()

                    val builder = ElementShowEvent.builder()
                    // Element events are marked non-realtime through their common params.
                    val userElement =
                        builder.commonParams(CommonParams.builder().realtime(false).build())
                            .action(argument["action"].toString())
                            .params(getStringParam(argument, "params"))
                            .details(getStringParam(argument, "details"))
                            .build()

                    // The key is validated before the event is queued, so any exception from the
                    // validator skips addEvent and is sent back as an error.
                    EventNameValidator.validate(userElement.key)
                    Kanas.Holder.INSTANCE.addEvent(userElement)
                }
                "setCurrentPage" -> {
                    val argument = call.arguments<Map<String, Any>>()

                    val pageEvent =
                        PageEvent.builder().name(argument["name"].toString())
                            .actionType(getIntParam(argument, "status"))
                            .params(getStringParam(argument, "params"))
                            .details(getStringParam(argument, "details"))
                            .build()

                    Kanas.Holder.INSTANCE.addPageEvent(pageEvent)
                }

                else -> throw NotImplementedError()
            }

        }.onSuccess {
            result.success(null)
        }.onFailure {
            L.e("KanasLogPlugin", it)
            result.error("-1", it.message, it.toString())
        }
    }

    companion object {
        /**
         * One Gson instance is shared by all handlers for encoding params and details.
         */
        private val gson = Gson()

        @JvmStatic
        fun register(registrar: PluginRegistry.Registrar) {
            val channel = MethodChannel(registrar.messenger(), "kwai.kanas.log")
            val instance = KanasLogPlugin(registrar)
            channel.setMethodCallHandler(instance)
        }

        /**
         * 从Map中获取String类型的参数
         */
        private fun getStringParam(map: Map<String, Any>, param: String): String? {
            // Any value is JSON-encoded, including a plain string, so the string abc is passed on
            // wrapped in JSON quotes and a nested map becomes JSON object text. Absent keys give
            // null.
            return map[param]?.let { gson.toJson(it) }
        }

        /**
         * 获取Int类型的参数
         * 支持 number
         * 支持 string
         */
        private fun getIntParam(map: Map<String, Any>, param: String): Int {
            // The returns inside let leave getIntParam directly because let is inline. For
            // example, 3.7 gives 3, "12" gives 12, "x" gives 1, a Boolean gives 1, and a missing
            // key gives 1.
            return map[param]?.let {

                if (it is Number) {
                    return it.toInt()
                }

                if (it is String) {
                    return it.toIntOrNull() ?: 1
                }
                1

            } ?: 1
        }
    }

}
