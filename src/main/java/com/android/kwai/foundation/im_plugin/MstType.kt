/*
 * Each message type carries a fixed integer code, which differs from its ordinal.
 */
package com.android.kwai.foundation.im_plugin

enum class MstType(val value: Int) {
    ALL(-1),
    TEXT(0),
    IMAGE(1),
    CUSTOM(2),
    AUDIO(3),
    VIDEO(4),
    EMOTION(5),
    FILE(6),
    NOTICE(10),
    RECALLED(11),
    REFERENCE(12),
    FORWARD(13),
    FORMATTED_NOTICE(200),
}
