/*
 * Writes a tree of DTValue objects to a kotlinx.serialization Encoder and reads it back from a
 * Decoder. Every value starts with a one-character tag, followed by its payload. Lists and maps
 * write their element count and then each element recursively, so read must consume fields in
 * exactly the order write produced them. For example, a DTList holding DTInt(5) is written as 'L',
 * 1, 'I', 5.
 */
package com.briviza.srm4m.core.internal.decisiontree.execution.variables

import com.briviza.srm4m.core.external.models.Units
import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder

object DTValueSerializer {
fun write(variable: DTValue, output: Encoder) {
    when (variable) {
        is DTString -> {
            output.encodeChar('S')
            output.encodeString(variable.getRawValue() as String)
        }

        is DTInt -> {
            output.encodeChar('I')
            output.encodeInt(variable.getRawValue() as Int)
        }

        is DTDouble -> {
            output.encodeChar('D')
            output.encodeDouble(variable.getRawValue() as Double)
            // The unit is stored by its label, and read can rebuild only the units it recognises
            // from that label.
            output.encodeString(variable.unit.label)
        }

        is DTBoolean -> {
            output.encodeChar('B')
            output.encodeBoolean(variable.getRawValue() as Boolean)
        }

        is DTList -> {
            output.encodeChar('L')
            output.encodeInt(variable.value.size)
            for (item in variable.value) {
                write(item, output)
            }
        }

        is DTMap -> {
            output.encodeChar('M')
            output.encodeInt(variable.value.size)
            // Each key is written immediately before its value, and read relies on this pairing.
            for (key in variable.value.keys) {
                output.encodeString(key)
                write(variable.value[key]!!, output)
            }
        }
    }
}

fun read(input: Decoder): DTValue {
    val type = input.decodeChar()
    return when (type) {
        'S' -> {
            DTString(input.decodeString())
        }
        'I' -> {
            DTInt(input.decodeInt())
        }
        'D' -> {
            val number = input.decodeDouble()
            val u = input.decodeString()
            // Only the Millimeters, Inches and NoUnit default labels map back to units; any other
            // label aborts the read.
            val unit = if (u == Units.DistanceUnit.Millimeters.label) {
                Units.DistanceUnit.Millimeters
            } else if (u == Units.DistanceUnit.Inches.label) {
                Units.DistanceUnit.Inches
            } else if (u == Units.NoUnit.defaultUnit.label) {
                Units.NoUnit.defaultUnit
            } else {
                throw Exception("Unable to serialize the execution context. Unknown type: $type")
            }
            DTDouble(number, unit)
        }
        'B' -> {
            DTBoolean(input.decodeBoolean())
        }
        'L' -> {
            val list = ArrayList<DTValue>()
            val size = input.decodeInt()
            for (i in 0 until size) {
                list.add(read(input))
            }
            DTList(list)
        }
        'M' -> {
            // A LinkedHashMap keeps the decoded entries in the order they were written.
            val map = LinkedHashMap<String, DTValue>()
            val size = input.decodeInt()
            for (i in 0 until size) {
                map[input.decodeString()] = read(input)
            }
            DTMap(map)
        }
        else -> {
            // Any tag outside the six that write emits aborts decoding.
            throw Exception("Unable to serialize the execution context. Unknown type: $type")
        }
    }
}
}
