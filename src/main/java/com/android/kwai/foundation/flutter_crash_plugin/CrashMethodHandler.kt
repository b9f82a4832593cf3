/*
 * Receives Dart error reports on the flutter_crash_plugin method channel and passes them to Bugly
 * CrashReport as native exceptions. onMethodCall builds a FlutterException from the "error" text
 * and the "stack_trace" lines. It then posts the exception as caught (postMistake) or throws it
 * (postCrash). A thrown FlutterException is caught below and rethrown through a Handler. Any other
 * failure answers false and is reported as caught.
 */
package com.android.kwai.foundation.flutter_crash_plugin

import android.os.Handler
import android.util.Log
import com.tencent.bugly.crashreport.CrashReport
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.util.regex.Pattern

/**
 * 上报方法处理
 */
class CrashMethodHandler : MethodChannel.MethodCallHandler {

  companion object {
    @JvmStatic
    fun registerWith(registrar: PluginRegistry.Registrar) {
      val channel = MethodChannel(registrar.messenger(), "flutter_crash_plugin")
      channel.setMethodCallHandler(CrashMethodHandler())
    }
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    try {
      val expWrapper = call.argument<String>("stack_trace")
      val expMessage = call.argument<String>("error")
      val exception = FlutterException(expMessage ?: "##error message is not exist!##").apply {
        // Each stack line yields exactly one element. A line without a parenthesised location of
        // at least three colon-separated parts gets the fallback element.
        val elements  = expWrapper?.split("\n")?.let {
          val list = ArrayList<StackTraceElement?>()
          it.forEach {
            val start = it.indexOf("(")
            val end = it.indexOf(")")
            val stackTraceElement = if (start != -1 && end != -1) {
              // For "#0 main (package:app/main.dart:10:5)" this keeps "package:app/main.dart:10:5",
              // which splits into class "package", file "app/main.dart" and line 10.
              val locInfo = it.substring(start + 1, end).split(":")
              if (locInfo.size >= 3) {
                val expClassName = locInfo[0]
                // Matches a leading "#" with up to three digits and whitespace, so "#0 main ("
                // leaves "main " as the method name.
                val pattent = Pattern.compile("^[#]\\d{0,3}\\s+")
                val matcher = pattent.matcher(it)
                var expMethod: String? = if (matcher.find()) {
                  matcher.group()
                } else null
                Log.i("onMethodCall",expMethod.toString())
                var methodName = it.substring(0, start)
                if (expMethod != null) {
                  methodName = methodName.replace(expMethod, "")
                }
                val expFileName = locInfo[1]
                // A non-numeric line part throws NumberFormatException, which reaches the outer
                // catch and answers false.
                val expLine = locInfo[2].toInt()
                StackTraceElement(expClassName, methodName, expFileName, expLine)
              } else null
            } else {
              null
            }
            list.add(stackTraceElement ?: StackTraceElement(it, "UNKNOWN", "UNKNOWN", -1))
          }
          list.toTypedArray()
        }
        stackTrace = elements
      }
      if ("postMistake" == call.method) {
        result.success(true)
        CrashReport.postCatchedException(exception)
      } else if ("postCrash" == call.method) {
        // Replies first because the catch sends no answer for a FlutterException.
        result.success(true)
        throw exception
      } else {
        result.notImplemented()
      }
    } catch (exception: Exception) {
      exception.printStackTrace()
      if (exception is FlutterException) {
        //需在主线程抛出异常
        Handler().post {
          throw exception
        }
      } else {
        result.success(false)
        CrashReport.postCatchedException(exception)
      }
    }
  }
}
