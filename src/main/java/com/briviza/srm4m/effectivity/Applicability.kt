/*
 * Holds an applicability record, an id with an optional Assert and an optional Evaluate, and
 * converts it to and from kotlinx.serialization formats with a hand-written serializer. Writing
 * goes from serialize through selfSerialize, which always emits id and emits each optional part
 * only when it is set or when the encoder asks for defaults. Reading walks the decoder's element
 * indices, gathers values into locals and builds the object once the structure ends, failing if id
 * never arrived. The element order (0 id, 1 assert, 2 evaluate) is shared by the descriptor,
 * childSerializers and both directions, and all of them must stay in step.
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
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.SerialClassDescImpl
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.makeNullable

@Serializable(with = Applicability.ApplicabilitySerializer::class)
class Applicability(
    val id: String,
    val assert: Assert? = null,
    val evaluate: Evaluate? = null
) {
    override fun equals(other: Any?): Boolean {
        return if (this === other) true else {
            other is Applicability && (this.id == other.id && this.assert == other.assert && this.evaluate == other.evaluate)
        }
    }

    /**
     * Combines the three fields with multiplier 31, and a null part counts as 0; with both parts
     * null the result is 961 times the hash of id, so objects that are equal by equals get equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = this.id.hashCode()
        result = 31 * result + (this.assert?.hashCode() ?: 0)
        result = 31 * result + (this.evaluate?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Applicability(id=${this.id}, assert=${this.assert}, evaluate=${this.evaluate})"
    }

    object ApplicabilitySerializer : GeneratedSerializer<Applicability> {
        override val descriptor: SerialDescriptor =
            object : SerialClassDescImpl("com.briviza.srm4m.core.internal.models.effectivity.Applicability", this@ApplicabilitySerializer) {
                init {
                    this.addElement("id", false)
                    this.addElement("assert", true)
                    this.addElement("evaluate", true)
                }
            }

        override fun patch(decoder: Decoder, old: Applicability): Applicability {
            return super.patch(decoder, old)
        }

        override fun serialize(encoder: Encoder, obj: Applicability) {
            // No type-argument serializers are passed because the class is not generic; the
            // structure is closed after selfSerialize with the same descriptor.
            val output = encoder.beginStructure(this.descriptor, *emptyArray<KSerializer<*>>())
            selfSerialize(obj, output, this.descriptor)
            output.endStructure(this.descriptor)
        }

        override fun childSerializers(): Array<KSerializer<*>> {
            // The order must match the element indices; the two optional parts are wrapped by
            // makeNullable so that a null value can be read and written.
            return arrayOf(StringSerializer, makeNullable(Assert.AssertSerializer), makeNullable(Evaluate.serializer()))
        }

        override fun deserialize(decoder: Decoder): Applicability {
            var assert: Assert? = null
            var evaluate: Evaluate? = null
            val serialDescriptor = this.descriptor
            val compositeDecoder = decoder.beginStructure(serialDescriptor)
            var i = compositeDecoder.decodeElementIndex(serialDescriptor)
            // one bit per element that has been read
            var required = 0
            // The empty string is only a starting value; the object is returned only when bit 1 is
            // set, so a missing id throws instead of producing this value.
            var id = ""
            while (true) {
                when (i) {
                    CompositeDecoder.READ_DONE -> {
                        compositeDecoder.endStructure(serialDescriptor)
                        // Only id is checked, and bits 2 and 4 are set but never tested because
                        // assert and evaluate may be absent. For example, an input holding only
                        // assert leaves required at 2, and 2 and 1 is 0, so MissingFieldException
                        // is thrown.
                        if ((required and 1) == 0) throw MissingFieldException("id")
                        return Applicability(id, assert, evaluate)
                    }
                    // the decoder hands over every element in declaration order
                    CompositeDecoder.READ_ALL -> {
                        id = compositeDecoder.decodeStringElement(serialDescriptor, 0)
                        required = required or 1
                        assert = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 1, makeNullable(Assert.AssertSerializer))
                            as Assert?
                        required = required or 2
                        evaluate = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 2, makeNullable(Evaluate.serializer()))
                            as Evaluate?
                        required = required or 4
                        // Switching to READ_DONE sends the next pass of the loop to the branch
                        // that closes the structure and checks id.
                        i = CompositeDecoder.READ_DONE
                    }
                    0 -> {
                        // A repeated id overwrites the earlier one, so the last value wins.
                        id = compositeDecoder.decodeStringElement(serialDescriptor, 0)
                        required = required or 1
                        i = compositeDecoder.decodeElementIndex(serialDescriptor)
                    }
                    1 -> {
                        // If assert was already read, the update call receives the earlier value
                        // so the decoder can merge into it; otherwise a fresh value is decoded.
                        assert = (if ((required and 2) != 0)
                            compositeDecoder.updateNullableSerializableElement(serialDescriptor, 1, makeNullable(Assert.AssertSerializer), assert)
                        else
                            compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 1, makeNullable(Assert.AssertSerializer)))
                            as Assert?
                        required = required or 2
                        i = compositeDecoder.decodeElementIndex(serialDescriptor)
                    }
                    2 -> {
                        evaluate = (if ((required and 4) != 0)
                            compositeDecoder.updateNullableSerializableElement(serialDescriptor, 2, makeNullable(Evaluate.serializer()), evaluate)
                        else
                            compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 2, makeNullable(Evaluate.serializer())))
                            as Evaluate?
                        required = required or 4
                        i = compositeDecoder.decodeElementIndex(serialDescriptor)
                    }
                    else -> throw UnknownFieldException(i)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun selfSerialize(self: Applicability, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            output.encodeStringElement(serialDesc, 0, self.id)
            // Leaving out a null element lets decoding keep its null default;
            // shouldEncodeElementDefault lets a format ask for it anyway, and in that case null is
            // written.
            if (self.assert != null || output.shouldEncodeElementDefault(serialDesc, 1)) {
                output.encodeNullableSerializableElement(serialDesc, 1, Assert.AssertSerializer, self.assert)
            }
            if (self.evaluate != null || output.shouldEncodeElementDefault(serialDesc, 2)) {
                output.encodeNullableSerializableElement(serialDesc, 2, Evaluate.serializer(), self.evaluate)
            }
        }
    }
}
