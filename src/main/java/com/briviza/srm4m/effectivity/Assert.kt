/*
 * Holds one property test (an identifier, a property type, a values string and an optional display
 * class) and moves it through kotlinx.serialization with a hand-written serializer that uses the
 * element names applicDisplayClass, applicPropertyIdent, applicPropertyType and
 * applicPropertyValues. serialize hands writing to selfSerialize, which drops the display class
 * while it holds the empty default. deserialize collects elements in any order into nullable
 * locals, records in a bit mask which ones arrived, then checks the three required ones before
 * constructing the object. Element indices 0 to 3 follow the constructor order and must match
 * across the descriptor, childSerializers, selfSerialize and deserialize.
 */
package com.briviza.srm4m.effectivity

import kotlinx.serialization.CompositeDecoder
import kotlinx.serialization.CompositeEncoder
import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.Serializable
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.internal.EnumSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.SerialClassDescImpl
import kotlinx.serialization.internal.StringSerializer

@Serializable(with = Assert.AssertSerializer::class)
class Assert(
    val displayClass: String = "",
    val propertyIdent: String,
    val propertyType: PropertyType,
    val propertyValues: String
){

    override fun equals(other: Any?): Boolean {
        return if (this === other) true else {
            // propertyType is compared by identity, which for enum constants gives the same result
            // as equality.
            other is Assert && (this.displayClass == other.displayClass && this.propertyIdent == other.propertyIdent && this.propertyType === other.propertyType && this.propertyValues == other.propertyValues)
        }
    }

    override fun hashCode(): Int {
        var result = this.displayClass.hashCode()
        result = 31 * result + this.propertyIdent.hashCode()
        result = 31 * result + this.propertyType.hashCode()
        result = 31 * result + this.propertyValues.hashCode()
        return result
    }

    override fun toString(): String {
        return "Assert(displayClass=${this.displayClass}, propertyIdent=${this.propertyIdent}, propertyType=${this.propertyType}, propertyValues=${this.propertyValues})"
    }

    enum class PropertyType {
        /**
         * These constant names are what formats that encode enums by name read and write, so
         * renaming one changes which input is accepted.
         */
        prodattr, condition
    }

    object AssertSerializer : GeneratedSerializer<Assert> {
        override val descriptor: SerialDescriptor =
            object : SerialClassDescImpl("com.briviza.srm4m.core.internal.models.effectivity.Assert", this@AssertSerializer) {
                init {
                    // Only the display class is optional, which matches its empty-string default
                    // in the constructor.
                    addElement("applicDisplayClass", true)
                    addElement("applicPropertyIdent", false)
                    addElement("applicPropertyType", false)
                    addElement("applicPropertyValues", false)
                }
            }

        override fun patch(decoder: Decoder, old: Assert): Assert {
            return super.patch(decoder, old)
        }

        override fun serialize(encoder: Encoder, obj: Assert) {
            val output = encoder.beginStructure(this.descriptor, *emptyArray<KSerializer<*>>())
            selfSerialize(obj, output, this.descriptor)
            output.endStructure(this.descriptor)
        }

        override fun childSerializers(): Array<KSerializer<*>> {
            // Index 2 uses an enum serializer for PropertyType; the other three are plain strings,
            // in constructor order.
            return arrayOf(StringSerializer, StringSerializer, EnumSerializer(PropertyType::class), StringSerializer)
        }

        override fun deserialize(decoder: Decoder): Assert {
            // one bit per element that has been read
            var bitMask0 = 0

            var propertyIdent: String? = null
            var propertyValues: String? = null
            var propertyType: PropertyType? = null
            // displayClass starts at its default, so an input without element 0 still builds an
            // object with an empty display class.
            var displayClass: String? = ""
            val serialDescriptor = this.descriptor
            val compositeDecoder = decoder.beginStructure(serialDescriptor)
            var decodeElementIndex = compositeDecoder.decodeElementIndex(serialDescriptor)
            // The loop exits through break, either at index -1, which ends the element list, or
            // after the READ_ALL branch has read all four elements.
            while (true) {
                when (decodeElementIndex) {
                    -1 -> break
                    // the decoder hands over every element in declaration order
                    CompositeDecoder.READ_ALL -> {
                        displayClass = compositeDecoder.decodeStringElement(serialDescriptor, 0)
                        bitMask0 = bitMask0 or 1
                        propertyIdent = compositeDecoder.decodeStringElement(serialDescriptor, 1)
                        bitMask0 = bitMask0 or 2
                        propertyType = compositeDecoder.decodeSerializableElement(serialDescriptor, 2, EnumSerializer(PropertyType::class))
                        bitMask0 = bitMask0 or 4
                        propertyValues = compositeDecoder.decodeStringElement(serialDescriptor, 3)
                        bitMask0 = bitMask0 or 8
                        // Breaking here skips the request for another index; the structure is then
                        // closed and checked below, just as on the indexed path.
                        break
                    }
                    0 -> {
                        // A repeated string element overwrites the earlier value.
                        displayClass = compositeDecoder.decodeStringElement(serialDescriptor, 0)
                        bitMask0 = bitMask0 or 1
                        decodeElementIndex = compositeDecoder.decodeElementIndex(serialDescriptor)
                    }
                    1 -> {
                        propertyIdent = compositeDecoder.decodeStringElement(serialDescriptor, 1)
                        bitMask0 = bitMask0 or 2
                        decodeElementIndex = compositeDecoder.decodeElementIndex(serialDescriptor)
                    }
                    2 -> {
                        val enumSerializer = EnumSerializer(PropertyType::class)
                        // A repeated propertyType element is passed the earlier value through the
                        // update call; the !! holds because bit 4 is set only after a value has
                        // been stored.
                        propertyType = if ((bitMask0 and 4) != 0)
                            compositeDecoder.updateSerializableElement(serialDescriptor, 2, enumSerializer, propertyType!!)
                        else
                            compositeDecoder.decodeSerializableElement(serialDescriptor, 2, enumSerializer)
                        bitMask0 = bitMask0 or 4
                        decodeElementIndex = compositeDecoder.decodeElementIndex(serialDescriptor)
                    }
                    3 -> {
                        propertyValues = compositeDecoder.decodeStringElement(serialDescriptor, 3)
                        bitMask0 = bitMask0 or 8
                        decodeElementIndex = compositeDecoder.decodeElementIndex(serialDescriptor)
                    }
                    else -> throw UnknownFieldException(decodeElementIndex)
                }
            }
            compositeDecoder.endStructure(serialDescriptor)
            // The checks run in index order, so only the first missing required field is reported,
            // and bit 1 is not checked because the display class keeps its default. For example,
            // an input with only applicPropertyIdent and applicPropertyType gives bitMask0 = 2 or
            // 4 = 6, and 6 and 8 is 0, so applicPropertyValues is reported.
            if ((bitMask0 and 2) == 0) throw MissingFieldException("applicPropertyIdent")
            if ((bitMask0 and 4) == 0) throw MissingFieldException("applicPropertyType")
            if ((bitMask0 and 8) == 0) throw MissingFieldException("applicPropertyValues")
            // The casts and !! cannot fail at this point because every required local has its bit
            // set, and displayClass is either decoded or still the empty default.
            return Assert(displayClass as String, propertyIdent!!, propertyType!!, propertyValues!!)
        }

    }

    companion object {
        @JvmStatic
        fun selfSerialize(self: Assert, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            // An empty display class is left out unless the format asks for defaults, and reading
            // then restores it from the default.
            if (self.displayClass != "" || output.shouldEncodeElementDefault(serialDesc, 0)) {
                output.encodeStringElement(serialDesc, 0, self.displayClass)
            }
            output.encodeStringElement(serialDesc, 1, self.propertyIdent)
            // The three required elements are always written, in index order.
            output.encodeSerializableElement(serialDesc, 2, EnumSerializer(PropertyType::class), self.propertyType)
            output.encodeStringElement(serialDesc, 3, self.propertyValues)
        }
    }
}
