package com.briviza.srm4m.core.internal.decisiontree.execution.variables

import com.briviza.srm4m.core.external.models.Units
import kotlinx.a.e
import kotlinx.a.j

/**
 * Each value is a one-letter tag followed by its fields, and read must consume them in exactly
 * this order. DTValue is sealed, so this when needs no else.
 */
fun write(variable: DTValue, output: j) {
    when (variable) {
        is DTString -> {
            output.a('S')
            output.a(variable.getRawValue() as String)
        }

        is DTInt -> {
            output.a('I')
            output.a(variable.getRawValue() as Int)
        }

        is DTDouble -> {
            output.a('D')
            output.a(variable.getRawValue() as Double)
            // The unit is written by its label. Read maps back only Millimeters, Inches and the
            // NoUnit default, and throws on any other label.
            output.a(variable.unit.label)
        }

        is DTBoolean -> {
            output.a('B')
            output.a(variable.getRawValue() as Boolean)
        }

        is DTList -> {
            output.a('L')
            // The count goes before the items so read knows how many nested values to read back.
            output.a(variable.value.size)
            for (item in variable.value) {
                write(item, output)
            }
        }

        is DTMap -> {
            output.a('M')
            output.a(variable.value.size)
            for (key in variable.value.keys) {
                output.a(key)
                // The key comes from keys, so this lookup is never null.
                write(variable.value[key]!!, output)
            }
        }
    }
}

fun read(input: e): DTValue {
    val type = input.l()
    return when (type) {
        'S' -> {
            DTString(input.m())
        }
        'I' -> {
            DTInt(input.h())
        }
        'D' -> {
            val number = input.k()
            val u = input.m()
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
            DTBoolean(input.e())
        }
        'L' -> {
            val list = ArrayList<DTValue>()
            val size = input.h()
            for (i in 0 until size) {
                list.add(read(input))
            }
            DTList(list)
        }
        'M' -> {
            // LinkedHashMap keeps the entries in the order they were written.
            val map = LinkedHashMap<String, DTValue>()
            val size = input.h()
            for (i in 0 until size) {
                map[input.m()] = read(input)
            }
            DTMap(map)
        }
        else -> {
            throw Exception("Unable to serialize the execution context. Unknown type: $type")
        }
    }
}
