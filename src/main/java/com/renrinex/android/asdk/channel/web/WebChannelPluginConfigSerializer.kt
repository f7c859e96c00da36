/*
 * Reads and writes `CookieConfig` as a structure of three optional elements: a string list, a
 * string map and a boolean. They are registered under the serial name given in the descriptor. The
 * descriptor's element order, `childSerializers` and the `when` branches in `deserialize` must all
 * use the same indexes 0, 1 and 2. `deserialize` records which elements it read in a bitmask and
 * passes that mask to the `CookieConfig` constructor. `serialize` writes an element only when its
 * value differs from an empty list, an empty map or false, or when the format asks for defaults to
 * be encoded.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package com.renrinex.android.asdk.channel.web

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@Suppress("UNCHECKED_CAST")
public object WebChannelPluginConfigSerializer :
    GeneratedSerializer<CookieConfig> {
    public override val descriptor: SerialDescriptor = run {
        val pluginId =
            "com.renrinex.android.asdk.channel.web.WebChannelPluginManager.WebChannelPluginConfig"
        // The 3 is the element count and must match the `addElement` calls below.
        val serialDescriptor = PluginGeneratedSerialDescriptor(pluginId, this, 3)
        serialDescriptor.addElement(name = "hosts", isOptional = true)
        serialDescriptor.addElement(name = "stateMap", isOptional = true)
        serialDescriptor.addElement(name = "hideCloseButton", isOptional = true)
        serialDescriptor
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val kSerializerArr = CookieConfig.`$childSerializers`
        // Elements 0 and 1 reuse the serializers that `CookieConfig` provides, and element 2 uses
        // `BooleanSerializer` directly.
        return arrayOf(kSerializerArr[0], kSerializerArr[1], BooleanSerializer)
    }

    public override fun deserialize(decoder: Decoder): CookieConfig {
        val descriptor2 = descriptor
        val beginStructure: CompositeDecoder = decoder.beginStructure(descriptor2)
        val kSerializerArr = CookieConfig.`$childSerializers`
        var z: Boolean
        var obj: Any?
        var obj2: Any?
        var i: Int
        // In sequential mode the format supplies every element in index order, so all three are
        // read and the mask is 7, that is 1 | 2 | 4.
        if (beginStructure.decodeSequentially()) {
            obj = beginStructure.decodeSerializableElement(
                descriptor2,
                0,
                kSerializerArr[0],
                null
            )
            i = 7
            obj2 = beginStructure.decodeSerializableElement(
                descriptor2,
                1,
                kSerializerArr[1],
                null
            )
            z = beginStructure.decodeBooleanElement(descriptor2, 2)
        } else {
            // Otherwise elements arrive in any order and may be missing. Each one read sets its
            // bit, so input holding only elements 0 and 2 gives mask 1 | 4 = 5.
            z = false
            obj = null
            obj2 = null
            var z3 = true
            i = 0
            while (z3) {
                val decodeElementIndex = beginStructure.decodeElementIndex(descriptor2)
                z3 = when (decodeElementIndex) {
                    CompositeDecoder.DECODE_DONE -> false
                    0 -> {
                        // The previous value is passed in as the old value, so a repeated key is
                        // decoded against what was already read.
                        obj = beginStructure.decodeSerializableElement(
                            descriptor2,
                            0,
                            kSerializerArr[0],
                            obj
                        )
                        i = i or 1
                        true
                    }

                    1 -> {
                        obj2 = beginStructure.decodeSerializableElement(
                            descriptor2,
                            1,
                            kSerializerArr[1],
                            obj2
                        )
                        i = i or 2
                        true
                    }

                    2 -> {
                        z = beginStructure.decodeBooleanElement(descriptor2, 2)
                        i = i or 4
                        true
                    }

                    else -> throw UnknownFieldException(decodeElementIndex)
                }
            }
        }
        // The structure is closed before the object is built, so the decoder can check that the
        // input is complete.
        beginStructure.endStructure(descriptor2)
        // fields that were not present keep their defaults
        return CookieConfig(i, obj as List<String>?, obj2 as Map<String, String>?, z)
    }

    public override fun serialize(encoder: Encoder, value: CookieConfig) {
        val descriptor2 = descriptor
        val beginStructure = encoder.beginStructure(descriptor2)
        val kSerializerArr = CookieConfig.`$childSerializers`
        // Element 0 is skipped when `names` is empty, unless the format encodes defaults.
        if (beginStructure.shouldEncodeElementDefault(descriptor2, 0) ||
            value.names != emptyList<String>()
        ) {
            beginStructure.encodeSerializableElement(
                descriptor2,
                0,
                kSerializerArr[0] as KSerializer<Any?>,
                value.names
            )
        }
        if (beginStructure.shouldEncodeElementDefault(descriptor2, 1) ||
            value.extras != emptyMap<String, String>()
        ) {
            beginStructure.encodeSerializableElement(
                descriptor2,
                1,
                kSerializerArr[1] as KSerializer<Any?>,
                value.extras
            )
        }
        // Element 2 is written when `enabled` is true, or when the format encodes defaults even
        // though it is false.
        if (beginStructure.shouldEncodeElementDefault(descriptor2, 2) || value.enabled) {
            beginStructure.encodeBooleanElement(descriptor2, 2, value.enabled)
        }
        beginStructure.endStructure(descriptor2)
    }
}
