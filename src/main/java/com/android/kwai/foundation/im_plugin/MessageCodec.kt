/*
 * Converts IM messages between Flutter method-call arguments and SDK message objects. parseTarget
 * and parseKwaiMsg read named arguments into a MessageInfo or a text, image or notice message, and
 * fillCommonFields sets the header fields all three share. kwaiMsgToMap goes the other way: it
 * serialises a message with Gson and reads the JSON back as a map, using findField to look up each
 * key's declared Java type. It then replaces msgType with the Dart-side ordinal and adds image- or
 * text-specific values. Enum ordinals are what cross the channel, while the SDK works with each
 * enum's value.
 */
package com.android.kwai.foundation.im_plugin

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.kwai.imsdk.MessageInfo
import com.kwai.imsdk.msg.AudioMsg
import com.kwai.imsdk.msg.EmotionMsg
import com.kwai.imsdk.msg.FileMsg
import com.kwai.imsdk.msg.FormattedNoticeMsg
import com.kwai.imsdk.msg.ForwardMsg
import com.kwai.imsdk.msg.ImageMsg
import com.kwai.imsdk.msg.KwaiMsg
import com.kwai.imsdk.msg.NoticeMsg
import com.kwai.imsdk.msg.RecalledMsg
import com.kwai.imsdk.msg.ReferenceMsg
import com.kwai.imsdk.msg.TextMsg
import com.kwai.imsdk.msg.VideoMsg
import io.flutter.plugin.common.MethodCall
import java.lang.reflect.Field
import java.lang.reflect.Type

internal object MessageCodec {
    fun parseTarget(methodCall: MethodCall): MessageInfo {
        // A missing target becomes an empty string and a missing category becomes 0, so a
        // MessageInfo is always built.
        val target: String = methodCall.argument<String>("target") ?: ""
        val targetType = TargetType.parseTargetType(methodCall)
        val subType = methodCall.argument<Int>("category") ?: 0
        return MessageInfo(target, targetType, subType)
    }

    /**
     * Only the TEXT, IMAGE and NOTICE ordinals produce a message. Any other or missing msgType
     * returns null, which getMessageState replaces with its default.
     */
    fun parseKwaiMsg(methodCall: MethodCall): KwaiMsg? {
        var kwaiMsg: KwaiMsg? = null
        val msgType = methodCall.argument<Int>("msgType")
        Log.i("implugin", "parseToKwaiMsg has called msgType:$msgType")
        // msgType arrives as the Dart enum index, so it is compared with ordinal rather than with
        // the SDK value.
        if (msgType != null && msgType == MstType.TEXT.ordinal) {
            val targetType = TargetType.parseTargetType(methodCall)
            val target = methodCall.argument<String>("target")
            val textContent = methodCall.argument<String>("textContent")
            kwaiMsg = TextMsg(targetType, target, textContent)
            fillCommonFields(kwaiMsg, methodCall)
        } else if (msgType != null && msgType == MstType.IMAGE.ordinal) {

            val targetType = TargetType.parseTargetType(methodCall)
            val target = methodCall.argument<String>("target")
            val uploadFileName = methodCall.argument<String>("uploadFileName")
            kwaiMsg = ImageMsg(targetType, target, uploadFileName)
            fillCommonFields(kwaiMsg, methodCall)
            // For a message in state 2, the private mImage field is set to an empty ImageContent
            // by reflection and uploadUri is copied from the arguments. If the reflection throws,
            // the error is logged and the message is returned without these two values.
            if (kwaiMsg.messageState == 2) {
                //构造一个已经发送失败的图片消息
                try {
                    val kImageField = ImageMsg::class.java.getDeclaredField("mImage")
                    kImageField.isAccessible = true
                    kImageField.set(kwaiMsg, com.kuaishou.im.message.MessageProto.ImageContent())
                    kwaiMsg.uploadUri = methodCall.argument<String>("uploadUri")
                } catch (e: Throwable) {
                    Log.e("implugin", "无法构建一个失败的图片消息", e)
                }
            }
        } else if (msgType != null && msgType == MstType.NOTICE.ordinal) {
            val targetType = TargetType.parseTargetType(methodCall)
            val target = methodCall.argument<String>("target")
            val textContent = methodCall.argument<String>("textContent")
            kwaiMsg = NoticeMsg(targetType, target, textContent)
            fillCommonFields(kwaiMsg, methodCall)
        }
        return kwaiMsg
    }

    private fun fillCommonFields(msg: KwaiMsg, call: MethodCall) {
        // Runs after the constructor, so these argument values replace whatever the constructor
        // set.
        msg.sender = call.argument<String>("sender")
        msg.target = call.argument<String>("target")
        // targetType is required: if it is absent, this throws NullPointerException after the
        // message is already built. It is mapped from Dart's ordinal as the constructor did.
        msg.targetType = TargetType.parseTargetType(call)
        // Read as Number because the channel may deliver either Integer or Long; toLong accepts
        // both. clientSeq, seq and sentTime share the same fallback constant when absent.
        msg.clientSeq = call.argument<Number>("clientSeq")?.toLong() ?: -2147389650
        // The argument key is read as spelled, "unknowTips", and stored in unknownTips.
        msg.unknownTips = call.argument<String>("unknowTips")
        msg.seq = call.argument<Number>("seq")?.toLong() ?: -2147389650
        msg.sentTime = call.argument<Number>("sentTime")?.toLong() ?: -2147389650
        // Absent readStatus and outboundStatus default to 0.
        msg.readStatus = call.argument<Int>("readStatus") ?: 0
        msg.outboundStatus = call.argument<Int>("outboundStatus") ?: 0
    }

    /**
     * Walks from clazz up through its superclasses until a declared field with that name is found
     * or Object is reached, and returns null if no class declares it. For example, a key declared
     * only on KwaiMsg is missed on TextMsg and then found on its superclass.
     */
    private fun findField(clazz: Class<out KwaiMsg>, fieldName: String?): Field? {
        var field: Field? = null
        var c: Class<out KwaiMsg> = clazz
        while (c != Any::class.java) {
            try {
                field = c.getDeclaredField(fieldName)
                break
            } catch (e: NoSuchFieldException) {
                c = c.superclass as Class<out KwaiMsg>
            }
        }
        return field
    }

    fun kwaiMsgToMap(kwaiMsg: KwaiMsg): HashMap<String, Any?> {
        // The TypeToken makes Gson target HashMap<String, Any?>, which sends the top-level object
        // through the HashMap adapter registered below.
        val hashMapType = object : TypeToken<HashMap<String, Any?>>() {}.type
        var map: HashMap<String, Any?>
        try {
            val json: String = Gson().toJson(kwaiMsg)
            // The custom deserializer replaces Gson's default map typing. Each JSON key is matched
            // to the field of the same name on the message's own class, and the value is converted
            // to that field's Java type.
            map = GsonBuilder().registerTypeAdapter(HashMap::class.java, object : JsonDeserializer<Any> {

                override fun deserialize(
                    jsonElement: JsonElement?,
                    type: Type?,
                    context: JsonDeserializationContext?
                ): Any {
                    val map = HashMap<String, Any?>()
                    for ((key, value) in jsonElement!!.asJsonObject.entrySet()) {
                        // JSON keys with no matching field in the class hierarchy are left out of
                        // the map.
                        val field: Field = findField(kwaiMsg.javaClass, key) ?: continue
                        val fieldClazz: Class<*> = field.genericType as Class<*>
                        var obj: Any? = null
                        // TextContent fields are flattened to their "text" string, and become an
                        // empty string if "text" is absent.
                        if (fieldClazz == com.kuaishou.im.nano.ImMessageContent.TextContent::class.java) {
                            val json = value.asJsonObject
                                .get("text")
                            obj = if (json != null) json.asString ?: "" else ""
                        } else if (fieldClazz == Long::class.javaPrimitiveType) {
                            obj = value.asLong
                        } else if (fieldClazz == Int::class.javaPrimitiveType) {
                            obj = value.asInt
                        } else if (fieldClazz == String::class.java) {
                            obj = value.asString
                        } else if (fieldClazz == Double::class.javaPrimitiveType) {
                            obj = value.asDouble
                        } else if (fieldClazz == Float::class.javaPrimitiveType) {
                            obj = value.asFloat
                        } else if (fieldClazz == Short::class.javaPrimitiveType) {
                            obj = value.asShort
                        } else if (fieldClazz == Byte::class.javaPrimitiveType) {
                            obj = value.asByte
                        } else if (fieldClazz == Char::class.javaPrimitiveType) {
                            obj = value.asCharacter
                        } else if (fieldClazz == Boolean::class.javaPrimitiveType) {
                            obj = value.asBoolean
                        }
                        // A field of any type not listed above, such as an object or list, is
                        // still put in the map, but with a null value.
                        map.put(key, obj)
                    }
                    return map
                }
            }).create().fromJson(json, hashMapType)
            // Replaces the serialised SDK type with the enum ordinal Dart expects; for example, a
            // message whose msgType equals TEXT.value gets TEXT.ordinal. Values matching no entry
            // fall back to msgTypeV2, which classifies by runtime class.
            when (kwaiMsg.msgType) {
                MstType.ALL.value -> map!!["msgType"] = MstType.ALL.ordinal
                MstType.TEXT.value -> map!!["msgType"] = MstType.TEXT.ordinal
                MstType.IMAGE.value -> map!!["msgType"] = MstType.IMAGE.ordinal
                MstType.CUSTOM.value -> map!!["msgType"] = MstType.CUSTOM.ordinal
                MstType.AUDIO.value -> map!!["msgType"] = MstType.AUDIO.ordinal
                MstType.VIDEO.value -> map!!["msgType"] = MstType.VIDEO.ordinal
                MstType.EMOTION.value -> map!!["msgType"] = MstType.EMOTION.ordinal
                MstType.FILE.value -> map!!["msgType"] = MstType.FILE.ordinal
                MstType.NOTICE.value -> map!!["msgType"] = MstType.NOTICE.ordinal
                MstType.RECALLED.value -> map!!["msgType"] = MstType.RECALLED.ordinal
                MstType.REFERENCE.value -> map!!["msgType"] = MstType.REFERENCE.ordinal
                MstType.FORWARD.value -> map!!["msgType"] = MstType.FORWARD.ordinal
                MstType.FORMATTED_NOTICE.value -> map!!["msgType"] = MstType.FORMATTED_NOTICE.ordinal
                else -> map!!["msgType"] = msgTypeV2(kwaiMsg)
            }
            // Adds values read through the message getters on top of the reflected fields. The URL
            // getters are wrapped so that one that throws leaves a null entry instead of emptying
            // the whole map.
            if (kwaiMsg is ImageMsg) {
                var originUri: String? = null
                try {
                    originUri = kwaiMsg.originUrl?.firstOrNull()
                } catch (ignore: Throwable) {
                }

                map!!["originUri"] = originUri
                map!!["thumbnailUri"] = try {
                    kwaiMsg.thumbnailUrl
                } catch (ignore: Throwable) {
                    null
                }

                map!!["width"] = kwaiMsg.width
                map!!["height"] = kwaiMsg.height
                map!!["uploadUri"] = kwaiMsg.uploadUri
                map!!["uploadFileName"] = kwaiMsg.uploadFile
                map!!["imageDownloadStatus"] = kwaiMsg.imageDownLoadStatus
            } else if (kwaiMsg is TextMsg) {
                map!!["textContent"] = kwaiMsg.text
            }
        } catch (e: Exception) {
            // Any exception during conversion yields an empty map, so callers such as the message
            // listener still receive a value.
            e.printStackTrace()
            map = HashMap()
        }

        return map
    }

    private fun msgTypeV2(kwaiMsg: KwaiMsg): Int {
        val msgType: MstType
        // The checks run top to bottom and the first match wins, so where one of these classes
        // extends another, the earlier branch decides. A class matching none of them is reported
        // as ALL.
        msgType = when (kwaiMsg) {
            is NoticeMsg -> MstType.NOTICE
            is TextMsg -> MstType.TEXT
            is ImageMsg -> MstType.IMAGE
            is AudioMsg -> MstType.AUDIO
            is VideoMsg -> MstType.VIDEO
            is EmotionMsg -> MstType.EMOTION
            is FileMsg -> MstType.FILE
            is RecalledMsg -> MstType.RECALLED
            is ReferenceMsg -> MstType.REFERENCE
            is ForwardMsg -> MstType.FORWARD
            is FormattedNoticeMsg -> MstType.FORMATTED_NOTICE
            else -> MstType.ALL
        }
        return msgType.ordinal
    }
}
