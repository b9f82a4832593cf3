/*
 * Converts between Android Bundle and plain maps for Flutter plugin traffic. bundleToMap keeps
 * numbers and strings, recurses into nested Bundles and turns anything else into a Gson JSON
 * string. mapToBundle stores known primitive types with their typed setters and JSON-encodes the
 * rest. The two are not exact inverses: a Boolean true in a Bundle becomes the string "true" in
 * the map.
 */
@file:JvmName("BundleConverter")

package xyz.fenverio.lolita.framework.flutter

import android.os.Bundle
import com.google.gson.Gson

/**
 * bundle -> map
 * number/string 原样保留, 嵌套的Bundle递归转换, 其他类型通过Gson转换成String
 * @param bundle 需要转换的参数列表
 * @return 参数列表
 */
@Suppress("UNCHECKED_CAST")
fun bundleToMap(bundle: Bundle?): Map<String, Any> {
    if (bundle == null) {
        return emptyMap()
    }
    return bundle.keySet().map { key ->
        val value = bundle[key]
        // A null value also reaches the else branch, and Gson serialises null as the text "null".
        when (value) {
            is Bundle -> key to bundleToMap(value)
            is Number, is String -> key to value
            else -> key to Gson().toJson(value)
        }
    }.toMap() as Map<String, Any>
}

/**
 * map to bundle
 * @param map 需要转换的参数列表
 * @return Bundle
 */
fun mapToBundle(map: Map<*, *>?): Bundle {
    if (map == null) {
        // Bundle.EMPTY is a shared read-only instance, so callers must not add to the result when
        // the map was null.
        return Bundle.EMPTY
    }
    val bundle = Bundle()
    map.entries.forEach { entry ->
        // 只处理String类型的key
        val entryKey = entry.key
        val entryValue = entry.value
        // Entries with non-String keys are skipped silently.
        if (entryKey !is String) {
            return@forEach
        }
        when (entryValue) {
            is String -> bundle.putString(entryKey, entryValue)
            is Int -> bundle.putInt(entryKey, entryValue)
            is Float -> bundle.putFloat(entryKey, entryValue)
            is Double -> bundle.putDouble(entryKey, entryValue)
            is Boolean -> bundle.putBoolean(entryKey, entryValue)
            is Char -> bundle.putChar(entryKey, entryValue)
            is Short -> bundle.putShort(entryKey, entryValue)
            is ByteArray -> bundle.putByteArray(entryKey, entryValue)
            is Byte -> bundle.putByte(entryKey, entryValue)
            // 支持了非基础类型通过Gson转换成String
            else -> entryValue?.let { bundle.putString(entryKey, Gson().toJson(it)) }
        }
    }
    return bundle
}
