/*
 * Exception type that carries Dart error reports into native crash handling.
 */
package com.android.kwai.foundation.flutter_crash_plugin

class FlutterException(message: String) : Exception(message)
