/*
 * Holds the variables a decision tree works on as a top-level map from names to DTValue trees,
 * addressed by dotted paths such as a.items.0.name. parsePath splits a path into Key and Index
 * steps, and get, getUnit, the set overloads and remove walk those steps from the top-level map
 * through nested DTMap and DTList values. get and getUnit turn every failure into null, while the
 * setters let exceptions reach the caller. Every setter first calls logAssignment, which reads the
 * old value through get. The value setters create missing maps and lists along the path, but a
 * list slot that does not exist yet can only be the one right after the last element. The
 * companion object writes and reads the whole map as a count followed by key and value pairs.
 */
package com.briviza.srm4m.context

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.core.external.models.Sanitizable
import com.briviza.srm4m.log.message.UnexpectedErrorLog
import com.briviza.srm4m.core.external.models.Units.NoUnit
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.core.internal.exceptions.ContextVariableException
import com.briviza.srm4m.core.internal.exceptions.InvalidVariablePathException
import com.briviza.srm4m.core.internal.exceptions.VariableCreationException
import com.briviza.srm4m.exceptions.WrongInputTypeException
import com.briviza.srm4m.core.internal.models.VariablePathComponent
import com.briviza.srm4m.core.internal.models.VariablePathComponent.Index
import com.briviza.srm4m.core.internal.models.VariablePathComponent.Key
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTBoolean
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTDouble
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTInt
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTList
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTMap
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTString
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTValue
import com.briviza.srm4m.core.internal.decisiontree.execution.variables.DTValueSerializer
import com.briviza.srm4m.core.internal.converter.PathUtils

import kotlinx.serialization.internal.SerialClassDescImpl
import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.Serializable

/**
 * Type to hold data while executing a decision tree. Holds a map<String, DTValue>
 */
@Serializable(with = ContextMap.ContextMapSerializer::class)
data class ContextMap(
    val map: MutableMap<String,  DTValue> = mutableMapOf()
) {
    companion object ContextMapSerializer: KSerializer<ContextMap>{
        /**
         * Gives the format only a class name and declares no elements; the content goes through
         * the hand-written encoder and decoder calls below.
         */
        override val descriptor: SerialDescriptor = SerialClassDescImpl("ContextMap")

        /**
         * Writes the entry count first and then, for each entry, the key followed by its value
         * through DTValueSerializer. For a map {x: DTInt, y: DTString} the stream holds 2, "x",
         * the value of x, "y", the value of y, in the map's iteration order.
         */
        override fun serialize(output: Encoder, obj: ContextMap) {
            output.encodeInt(obj.map.size)
            for(key in obj.map.keys) {
                output.encodeString(key)
                // The lookup uses a key just taken from the same map's keys, so it finds the
                // stored value and each written key is followed by one value, which is the pairing
                // deserialize relies on.
                obj.map[key]?.let {element -> DTValueSerializer.write(element, output)}
            }
        }

        /**
         * Mirrors serialize: the leading count says how many key and value pairs follow, so a
         * count of 0 yields an empty ContextMap and a count of 3 reads exactly three pairs.
         */
        override fun deserialize(input: Decoder): ContextMap {
            val contextMap = ContextMap()
            val size = input.decodeInt()

            for (i in 0 until size) {
                val key = input.decodeString()
                // If the input holds the same key twice, the assignment overwrites the earlier
                // entry, so the value read last is kept and the map ends up with fewer entries
                // than the count.
                contextMap.map[key] = DTValueSerializer.read(input)
            }

            return contextMap

        }

    }

    /**
     * Resolved once per instance, including instances built in deserialize, so an Logger bean
     * must be available before any ContextMap is created. The cast throws if the bean is not an
     * Logger.
     */
    private val logger: Logger = BeanFactory.getBean(Logger::class) as Logger

    /**
     * Resolves a dotted path to the raw value of the DTValue it names by following Key steps into
     * DTMap values and Index steps into DTList values. Any exception, whether from parsePath, a
     * missing variable or a step of the wrong kind, is caught at the end and becomes null, so
     * callers cannot tell these cases apart. For {a: DTMap{b: DTList[DTInt(7)]}}, get("a.b.0")
     * goes through a, then b, then index 0, and returns what DTInt(7).getRawValue() gives.
     */
    operator fun get(key: String): Any? {
        return try {
            val steps = parsePath(key)

            if (steps.isEmpty()) throw ContextVariableException("Empty variable cannot be requested to the context")
            // The first step is read straight from the top-level map through its String value, so
            // the loop below starts at step 1.
            var pointedValue: DTValue? = map[steps[0].value as String]
            var index = 1
            while (steps.size > index) {
                // A missing element stops the walk early, and the null is reported by the when
                // after the loop.
                if (pointedValue == null) break
                val currentStep = steps[index]
                pointedValue = when {
                    // A Key step is followed only on a DTMap. An absent key gives null, which ends
                    // the walk on the next pass.
                    currentStep is Key && pointedValue is DTMap -> {
                        pointedValue
                            .value[currentStep.stringValue]
                    }
                    // An index past the end is caught and treated as a missing value rather than
                    // an error, so index 3 on a two-element list gives null.
                    currentStep is Index && pointedValue is DTList -> {
                        try {
                            pointedValue
                                .value[currentStep.indexValue]
                        } catch (e: IndexOutOfBoundsException) {
                            null
                        }
                    }
                    else -> {
                        // Reached when a Key meets a value that is not a map, or an Index meets a
                        // value that is not a list, as with a.0 where a is a DTMap. The error is
                        // logged before the throw, and the catch below then turns the throw into
                        // null.
                        logger.error(
                            UnexpectedErrorLog(
                                "Variable %s is trying to reach sublevel values on non collection variables of with an improper key type",
                                steps.toString()
                            )
                        )
                        throw WrongInputTypeException("Wrong input type for the variable : ", steps.toString())
                    }
                }
                index += 1
            }

            // A walk that stopped on a missing element arrives here with pointedValue null, and
            // that exception is swallowed by the same catch as every other failure.
            return when (pointedValue) {
                is DTValue -> pointedValue.getRawValue()
                null -> throw ContextVariableException("Could not find variable for path $steps")
                else -> throw ContextVariableException("Variable type is incorrect for path $steps")
            }
        } catch (t: Throwable) {
            // Catching Throwable also swallows errors raised inside getRawValue, so null is the
            // only failure signal this method ever gives.
            return null
        }
    }

    /**
     * Stores a string at a path and creates whatever maps, lists and final DTString are missing on
     * the way. Unlike get, every exception here reaches the caller. On an empty context,
     * set("a.b.0", "x") first stores a = DTMap{b: DTList[DTString("")]}, then walks a, b and 0,
     * and writes "x" into that DTString.
     */
    operator fun set(key: String, value: String) {

        // Logging runs before the path is parsed. An invalid path is therefore still logged as a
        // creation, because get returns null for it, and the exception only comes from parsePath
        // just after.
        logAssignment(key, value)

        val steps = parsePath(key)

        if (steps.isEmpty()) throw ContextVariableException("Empty variable cannot be requested to the context")

        // Looking for the first step of the selected path
        var pointedValue: DTValue? = map[steps[0].value as String]

        // Only a missing top-level name takes this branch. The chain for the remaining steps is
        // built bottom-up and stored with a single assignment, so a VariableCreationException
        // raised while building leaves map unchanged.
        if(pointedValue == null){
            // If there is no pointedValue available we have to create it
            val subSteps = steps.takeLast(steps.size - 1)
            // The when subject is the fixed class DTString::class, so the DTString branch is the
            // one taken and the innermost new value is DTString(""), the type this overload writes
            // into at the end.
            var newValue: DTValue = when(DTString::class) {
                DTInt::class -> DTInt(0)
                DTDouble::class -> DTDouble(0.0, NoUnit)
                DTString::class -> DTString("")
                DTBoolean::class -> DTBoolean(false)
                DTMap::class -> DTMap(mutableMapOf())
                DTList::class -> DTList(mutableListOf())
                else -> {
                    logger.error(UnexpectedErrorLog("Unexpected variable type to be created in the context"))
                    throw WrongInputTypeException("Wrong input type for the variable : ", subSteps.toString())
                }
            }
            // Wraps the leaf from the last step outward. For subSteps [Key b, Index 0] the leaf
            // first becomes DTList[leaf] and then DTMap{b: DTList[leaf]}. Only index 0 can be
            // created because each new list holds just the one wrapped value, so a path such as
            // a.b.1 throws here.
            for(reversedStep in subSteps.reversed()) {
                newValue = when (reversedStep) {
                    is Key -> DTMap(mutableMapOf(reversedStep.stringValue to newValue))
                    is Index -> {
                        if (reversedStep.indexValue != 0)
                            throw VariableCreationException("Can only add to index 0 when creating a list")

                        DTList(mutableListOf(newValue))
                    }
                }
            }

            // Reading the root back from map gives pointedValue the stored value, and the loop
            // below then walks down the freshly built chain to its leaf.
            map[steps[0].value as String] = newValue
            pointedValue = map[steps[0].value as String]
        }

        // Step 0 is already resolved, so the walk starts at 1. After the last pass pointedValue is
        // the value at the full path.
        var index = 1
        while (steps.size > index) {
            if (pointedValue == null)
                break

            // Each step either follows an existing child or, when the child is missing, builds the
            // rest of the path from there and attaches it. Only the first missing step triggers
            // creation; the later steps just follow what was built.
            when (val currentStep = steps[index]) {
                is Key -> {
                    if (pointedValue is DTMap) {
                        // An absent key starts creation at this step. subSteps holds the steps
                        // after it: with steps [a, b, c, d] and index 1, takeLast(4 - 2) gives [c,
                        // d].
                        if (pointedValue.value[currentStep.stringValue] == null) {
                            // We must create the selected variable missing the current step
                            val subSteps = steps.takeLast(steps.size - (1 + index))
                            var newValue: DTValue = when(DTString::class) {
                                DTInt::class -> DTInt(0)
                                DTDouble::class -> DTDouble(0.0, NoUnit)
                                DTString::class -> DTString("")
                                DTBoolean::class -> DTBoolean(false)
                                DTMap::class -> DTMap(mutableMapOf())
                                DTList::class -> DTList(mutableListOf())
                                else -> {
                                    logger.error(UnexpectedErrorLog("Unexpected variable type to be created in the context"))
                                    throw WrongInputTypeException("Wrong input type for the variable : ", subSteps.toString())
                                }
                            }
                            for(reversedStep in subSteps.reversed()) {
                                newValue = when (reversedStep) {
                                    is Key -> DTMap(mutableMapOf(reversedStep.stringValue to newValue))
                                    is Index -> {
                                        if (reversedStep.indexValue != 0)
                                            throw VariableCreationException("Can only add to index 0 when creating a list")

                                        DTList(mutableListOf(newValue))
                                    }
                                }
                            }

                            // The new chain is put under the current key in the map taken from
                            // value, that map is assigned back to the DTMap, and the walk then
                            // steps into the child just stored.
                            val newMap = pointedValue.value
                            newMap[currentStep.stringValue] = newValue

                            pointedValue.value = newMap
                            pointedValue = pointedValue
                                .value[currentStep.stringValue]
                        } else {
                            // An existing child is followed as it is, whatever its type; the type
                            // is checked by the next step or by the final when.
                            pointedValue = pointedValue
                                .value[currentStep.stringValue]
                        }
                    } else {
                        // A Key step on a value that is not a DTMap, such as a.b where a is a
                        // DTInt, is logged and rejected with WrongInputTypeException before
                        // anything is created.
                        logger.error(
                            UnexpectedErrorLog(
                                "Variable %s is trying to reach sublevel values on non collection variables of with an improper key type",
                                steps.toString()
                            )
                        )
                        throw WrongInputTypeException("Wrong input type for the variable : ", steps.toString())
                    }
                }
                is Index -> {
                    // In a list, an existing element is simply followed; an index equal to the
                    // current size appends a new element, and any larger index throws.
                    if (pointedValue is DTList) {
                        try {
                            pointedValue = pointedValue
                                .value[currentStep.indexValue]
                        }
                        catch (e: IndexOutOfBoundsException) {
                            // The failed read leaves pointedValue holding the list, which is why
                            // the casts here hold. With a list of size 2, index 2 appends a new
                            // element and index 3 throws VariableCreationException.
                            if (((pointedValue as DTList).value.size) != currentStep.indexValue) {
                                throw VariableCreationException("Adding a value out of bounds: index ${currentStep.indexValue} in $steps")
                            } else {
                                val subSteps = steps.takeLast(steps.size - (1 + index))
                                var newValue: DTValue = when(DTString::class) {
                                    DTInt::class -> DTInt(0)
                                    DTDouble::class -> DTDouble(0.0, NoUnit)
                                    DTString::class -> DTString("")
                                    DTBoolean::class -> DTBoolean(false)
                                    DTMap::class -> DTMap(mutableMapOf())
                                    DTList::class -> DTList(mutableListOf())
                                    else -> {
                                        logger.error(UnexpectedErrorLog("Unexpected variable type to be created in the context"))
                                        throw WrongInputTypeException("Wrong input type for the variable : ", subSteps.toString())
                                    }
                                }
                                for(reversedStep in subSteps.reversed()) {
                                    newValue = when (reversedStep) {
                                        is Key -> DTMap(mutableMapOf(reversedStep.stringValue to newValue))
                                        is Index -> {
                                            if (reversedStep.indexValue != 0)
                                                throw VariableCreationException("Can only add to index 0 when creating a list")

                                            DTList(mutableListOf(newValue))
                                        }
                                    }
                                }

                                // The new chain goes at the end of the list. That position is
                                // indexValue, because the size equalled it, so the read that
                                // follows finds the element just added.
                                val newList = (pointedValue as DTList).value
                                newList.add(newValue)

                                (pointedValue as DTList).value = newList
                                pointedValue = (pointedValue as DTList).value[currentStep.indexValue]
                            }
                        }
                    } else {
                        logger.error(
                            UnexpectedErrorLog(
                                "Variable %s is trying to reach sublevel values on non collection variables of with an improper key type",
                                steps.toString()
                            )
                        )
                        throw WrongInputTypeException("Wrong input type for the variable : ", steps.toString())
                    }
                }
            }
            index += 1
        }
        // Only an existing or newly created DTString accepts the text. An existing DTInt at the
        // path, for example, is left as it is and ContextVariableException is thrown.
        when (pointedValue) {
            is DTString -> pointedValue.value = value
            null -> throw ContextVariableException("Could not find variable for path $steps")
            else -> throw ContextVariableException("Variable type is incorrect for path $steps")
        }
    }

    /**
     * Same walk and creation as the String setter, but a missing leaf is created as DTInt(0) and
     * the value is written into a DTInt. With a = DTList[DTInt(1), DTInt(2)], set("a.2", 9)
     * appends DTInt(0) and then sets it to 9, giving [1, 2, 9], while set("a.4", 9) throws.
     */
    operator fun set(key: String, value: Int) {

        logAssignment(key, value)

        val steps = parsePath(key)

        if (steps.isEmpty()) throw ContextVariableException("Empty variable cannot be requested to the context")

        // Looking for the first step of the selected path
        var pointedValue: DTValue? = map[steps[0].value as String]

        // set("count", 3) on a context without count stores DTInt(0) under count here with no
        // wrapping, since subSteps is empty, and the final when then writes 3 into it.
        if(pointedValue == null){
            // If there is no pointedValue available we have to create it
            val subSteps = steps.takeLast(steps.size - 1)
            // The fixed subject DTInt::class selects DTInt(0) as the innermost value.
            var newValue: DTValue = when(DTInt::class) {
                DTString::class -> DTString("")
                DTInt::class -> DTInt(0)
                DTDouble::class -> DTDouble(0.0, NoUnit)
                DTBoolean::class -> DTBoolean(false)
                DTMap::class -> DTMap(mutableMapOf())
                DTList::class -> DTList(mutableListOf())
                else -> {
                    logger.error(UnexpectedErrorLog("Unexpected variable type to be created in the context"))
                    throw WrongInputTypeException("Wrong input type for the variable : ", subSteps.toString())
                }
            }
            // The reversal makes the last path step wrap the leaf first. For a.x.0 the result is
            // DTMap{x: DTList[DTInt(0)]}, which is then stored under a.
            for(reversedStep in subSteps.reversed()) {
                newValue = when (reversedStep) {
                    is Key -> DTMap(mutableMapOf(reversedStep.stringValue to newValue))
                    is Index -> {
                        if (reversedStep.indexValue != 0)
                            throw VariableCreationException("Can only add to index 0 when creating a list")

                        DTList(mutableListOf(newValue))
                    }
                }
            }

            map[steps[0].value as String] = newValue
            pointedValue = map[steps[0].value as String]
        }

        var index = 1
        // After each pass pointedValue is the value at steps 0 through index, so leaving the loop
        // means the whole path has been resolved or a null was met.
        while (steps.size > index) {
            if (pointedValue == null)
                break

            when (val currentStep = steps[index]) {
                is Key -> {
                    if (pointedValue is DTMap) {
                        // A missing key on an existing map is filled here. For set("cfg.limit", 5)
                        // with cfg = DTMap{}, limit is absent and subSteps is empty, so DTInt(0)
                        // is stored under limit before 5 is written.
                        if (pointedValue.value[currentStep.stringValue] == null) {
                            // We must create the selected variable missing the current step
                                val subSteps = steps.takeLast(steps.size - (1 + index))
                                var newValue: DTValue = when(DTInt::class) {
                                    DTString::class -> DTString("")
                                    DTInt::class -> DTInt(0)
                                    DTDouble::class -> DTDouble(0.0, NoUnit)
                                    DTBoolean::class -> DTBoolean(false)
                                    DTMap::class -> DTMap(mutableMapOf())
                                    DTList::class -> DTList(mutableListOf())
                                    else -> {
                                        logger.error(UnexpectedErrorLog("Unexpected variable type to be created in the context"))
                                        throw WrongInputTypeException("Wrong input type for the variable : ", subSteps.toString())
                                    }
                                }
                            for(reversedStep in subSteps.reversed()) {
                                newValue = when (reversedStep) {
                                    is Key -> DTMap(mutableMapOf(reversedStep.stringValue to newValue))
                                    is Index -> {
                                        if (reversedStep.indexValue != 0)
                                            throw VariableCreationException("Can only add to index 0 when creating a list")

                                        DTList(mutableListOf(newValue))
                                    }
                                }
                            }

                            // The entry is added to the map reached through the path, so the
                            // change is visible from the top-level map without storing anything
                            // back into it.
                            val newMap = pointedValue.value
                            newMap[currentStep.stringValue] = newValue

                            pointedValue.value = newMap
                            pointedValue = pointedValue
                                .value[currentStep.stringValue]
                        } else {
                            pointedValue = pointedValue
                                .value[currentStep.stringValue]
                        }
                    } else {
                        logger.error(
                            UnexpectedErrorLog(
                                "Variable %s is trying to reach sublevel values on non collection variables of with an improper key type",
                                steps.toString()
                            )
                        )
                        throw WrongInputTypeException("Wrong input type for the variable : ", steps.toString())
                    }
                }
                is Index -> {
                    // With xs = DTList[], set("xs.0", 1) appends and set("xs.1", 1) throws,
                    // because an empty list only accepts its size, 0, as a new index.
                    if (pointedValue is DTList) {
                        try {
                            pointedValue = pointedValue
                                .value[currentStep.indexValue]
                        }
                        catch (e: IndexOutOfBoundsException) {
                            // The comparison is exact, so no gap can appear in a list: every index
                            // below a newly added element already holds a value.
                            if (((pointedValue as DTList).value.size) != currentStep.indexValue) {
                                throw VariableCreationException("Adding a value out of bounds: index ${currentStep.indexValue} in $steps")
                            } else {
                                val subSteps = steps.takeLast(steps.size - (1 + index))
                                var newValue: DTValue = when(DTInt::class) {
                                    DTString::class -> DTString("")
                                    DTInt::class -> DTInt(0)
                                    DTDouble::class -> DTDouble(0.0, NoUnit)
                                    DTBoolean::class -> DTBoolean(false)
                                    DTMap::class -> DTMap(mutableMapOf())
                                    DTList::class -> DTList(mutableListOf())
                                    else -> {
                                        logger.error(UnexpectedErrorLog("Unexpected variable type to be created in the context"))
                                        throw WrongInputTypeException("Wrong input type for the variable : ", subSteps.toString())
                                    }
                                }
                                for(reversedStep in subSteps.reversed()) {
                                    newValue = when (reversedStep) {
                                        is Key -> DTMap(mutableMapOf(reversedStep.stringValue to newValue))
                                        is Index -> {
                                            if (reversedStep.indexValue != 0)
                                                throw VariableCreationException("Can only add to index 0 when creating a list")

                                            DTList(mutableListOf(newValue))
                                        }
                                    }
                                }

                                val newList = (pointedValue as DTList).value
                                newList.add(newValue)

                                (pointedValue as DTList).value = newList
                                // Reads back the element just appended; the next pass continues
                                // from it, or the final when writes into it if this was the last
                                // step.
                                pointedValue = (pointedValue as DTList).value[currentStep.indexValue]
                            }
                        }
                    } else {
                        logger.error(
                            UnexpectedErrorLog(
                                "Variable %s is trying to reach sublevel values on non collection variables of with an improper key type",
                                steps.toString()
                            )
                        )
                        throw WrongInputTypeException("Wrong input type for the variable : ", steps.toString())
                    }
                }
            }
            index += 1
        }
        // No conversion takes place: a DTDouble or DTString already at the path refuses the Int
        // with ContextVariableException.
        when (pointedValue) {
            is DTInt -> pointedValue.value = value
            null -> throw ContextVariableException("Could not find variable for path $steps")
            else -> throw ContextVariableException("Variable type is incorrect for path $steps")
        }
    }

    /**
     * Writes a Double into a DTDouble and creates DTDouble(0.0, NoUnit) where the path is missing.
     * Only value changes here, so an existing variable keeps the unit it already had.
     */
    operator fun set(key: String, value: Double) {

        logAssignment(key, value)

        val steps = parsePath(key)

        if (steps.isEmpty()) throw ContextVariableException("Empty variable cannot be requested to the context")

        // Looking for the first step of the selected path
        var pointedValue: DTValue? = map[steps[0].value as String]

        if(pointedValue == null){
            // If there is no pointedValue available we have to create it
            val subSteps = steps.takeLast(steps.size - 1)
            // A new leaf is DTDouble(0.0, NoUnit). Only value is replaced below, so a created
            // variable keeps NoUnit until set(key, unit) changes it.
            var newValue: DTValue = when(DTDouble::class) {
                DTString::class -> DTString("")
                DTInt::class -> DTInt(0)
                DTDouble::class -> DTDouble(0.0, NoUnit)
                DTBoolean::class -> DTBoolean(false)
                DTMap::class -> DTMap(mutableMapOf())
                DTList::class -> DTList(mutableListOf())
                else -> {
                    logger.error(UnexpectedErrorLog("Unexpected variable type to be created in the context"))
                    throw WrongInputTypeException("Wrong input type for the variable : ", subSteps.toString())
                }
            }
            for(reversedStep in subSteps.reversed()) {
                newValue = when (reversedStep) {
                    is Key -> DTMap(mutableMapOf(reversedStep.stringValue to newValue))
                    is Index -> {
                        if (reversedStep.indexValue != 0)
                            throw VariableCreationException("Can only add to index 0 when creating a list")

                        DTList(mutableListOf(newValue))
                    }
                }
            }

            map[steps[0].value as String] = newValue
            pointedValue = map[steps[0].value as String]
        }

        var index = 1
        while (steps.size > index) {
            if (pointedValue == null)
                break

            when (val currentStep = steps[index]) {
                is Key -> {
                    if (pointedValue is DTMap) {
                        // set("m.speed", 3.5) with m = DTMap{} stores DTDouble(0.0, NoUnit) under
                        // speed, then replaces only its value with 3.5.
                        if (pointedValue.value[currentStep.stringValue] == null) {
                            // We must create the selected variable missing the current step
                            val subSteps = steps.takeLast(steps.size - (1 + index))
                            var newValue: DTValue = when(DTDouble::class) {
                                DTString::class -> DTString("")
                                DTInt::class -> DTInt(0)
                                DTDouble::class -> DTDouble(0.0, NoUnit)
                                DTBoolean::class -> DTBoolean(false)
                                DTMap::class -> DTMap(mutableMapOf())
                                DTList::class -> DTList(mutableListOf())
                                else -> {
                                    logger.error(UnexpectedErrorLog("Unexpected variable type to be created in the context"))
                                    throw WrongInputTypeException("Wrong input type for the variable : ", subSteps.toString())
                                }
                            }
                            for(reversedStep in subSteps.reversed()) {
                                newValue = when (reversedStep) {
                                    is Key -> DTMap(mutableMapOf(reversedStep.stringValue to newValue))
                                    is Index -> {
                                        if (reversedStep.indexValue != 0)
                                            throw VariableCreationException("Can only add to index 0 when creating a list")

                                        DTList(mutableListOf(newValue))
                                    }
                                }
                            }

                            val newMap = pointedValue.value
                            newMap[currentStep.stringValue] = newValue

                            pointedValue.value = newMap
                            pointedValue = pointedValue
                                .value[currentStep.stringValue]
                        } else {
                            pointedValue = pointedValue
                                .value[currentStep.stringValue]
                        }
                    } else {
                        logger.error(
                            UnexpectedErrorLog(
                                "Variable %s is trying to reach sublevel values on non collection variables of with an improper key type",
                                steps.toString()
                            )
                        )
                        throw WrongInputTypeException("Wrong input type for the variable : ", steps.toString())
                    }
                }
                is Index -> {
                    // Index steps in the Double setter follow the same rule as the others: follow
                    // an existing element, append at exactly the size, and throw otherwise.
                    if (pointedValue is DTList) {
                        try {
                            pointedValue = pointedValue
                                .value[currentStep.indexValue]
                        }
                        catch (e: IndexOutOfBoundsException) {
                            // With a list of three DTDouble values, index 3 adds DTDouble(0.0,
                            // NoUnit) at the end, while index 5 throws and leaves the list at
                            // three elements.
                            if (((pointedValue as DTList).value.size) != currentStep.indexValue) {
                                throw VariableCreationException("Adding a value out of bounds: index ${currentStep.indexValue} in $steps")
                            } else {
                                val subSteps = steps.takeLast(steps.size - (1 + index))
                                var newValue: DTValue = when(DTDouble::class) {
                                    DTString::class -> DTString("")
                                    DTInt::class -> DTInt(0)
                                    DTDouble::class -> DTDouble(0.0, NoUnit)
                                    DTBoolean::class -> DTBoolean(false)
                                    DTMap::class -> DTMap(mutableMapOf())
                                    DTList::class -> DTList(mutableListOf())
                                    else -> {
                                        logger.error(UnexpectedErrorLog("Unexpected variable type to be created in the context"))
                                        throw WrongInputTypeException("Wrong input type for the variable : ", subSteps.toString())
                                    }
                                }
                                for(reversedStep in subSteps.reversed()) {
                                    newValue = when (reversedStep) {
                                        is Key -> DTMap(mutableMapOf(reversedStep.stringValue to newValue))
                                        is Index -> {
                                            if (reversedStep.indexValue != 0)
                                                throw VariableCreationException("Can only add to index 0 when creating a list")

                                            DTList(mutableListOf(newValue))
                                        }
                                    }
                                }

                                val newList = (pointedValue as DTList).value
                                newList.add(newValue)

                                (pointedValue as DTList).value = newList
                                // The appended DTDouble is read back here so that the final when
                                // can set its value.
                                pointedValue = (pointedValue as DTList).value[currentStep.indexValue]
                            }
                        }
                    } else {
                        logger.error(
                            UnexpectedErrorLog(
                                "Variable %s is trying to reach sublevel values on non collection variables of with an improper key type",
                                steps.toString()
                            )
                        )
                        throw WrongInputTypeException("Wrong input type for the variable : ", steps.toString())
                    }
                }
            }
            index += 1
        }
        // A DTInt at the path is not accepted, so a variable first created through the Int setter
        // cannot later take a Double.
        when (pointedValue) {
            is DTDouble -> pointedValue.value = value
            null -> throw ContextVariableException("Could not find variable for path $steps")
            else -> throw ContextVariableException("Variable type is incorrect for path $steps")
        }
    }

    /**
     * Writes a Boolean into a DTBoolean and creates DTBoolean(false) for a missing leaf. On a
     * context without flags, set("flags.0", true) has subSteps [Index 0], so flags is stored as
     * DTList[DTBoolean(false)] and then index 0 receives true.
     */
    operator fun set(key: String, value: Boolean) {

        logAssignment(key, value)

        val steps = parsePath(key)

        if (steps.isEmpty()) throw ContextVariableException("Empty variable cannot be requested to the context")

        // Looking for the first step of the selected path
        var pointedValue: DTValue? = map[steps[0].value as String]

        // A top-level name that exists, even with another type, skips creation; the walk below or
        // the final when then decides whether the Boolean can be stored.
        if(pointedValue == null){
            // If there is no pointedValue available we have to create it
            val subSteps = steps.takeLast(steps.size - 1)
            // The fixed subject DTBoolean::class selects DTBoolean(false) as the innermost value.
            var newValue: DTValue = when(DTBoolean::class) {
                DTString::class -> DTString("")
                DTInt::class -> DTInt(0)
                DTDouble::class -> DTDouble(0.0, NoUnit)
                DTBoolean::class -> DTBoolean(false)
                DTMap::class -> DTMap(mutableMapOf())
                DTList::class -> DTList(mutableListOf())
                else -> {
                    logger.error(UnexpectedErrorLog("Unexpected variable type to be created in the context"))
                    throw WrongInputTypeException("Wrong input type for the variable : ", subSteps.toString())
                }
            }
            for(reversedStep in subSteps.reversed()) {
                newValue = when (reversedStep) {
                    is Key -> DTMap(mutableMapOf(reversedStep.stringValue to newValue))
                    is Index -> {
                        if (reversedStep.indexValue != 0)
                            throw VariableCreationException("Can only add to index 0 when creating a list")

                        DTList(mutableListOf(newValue))
                    }
                }
            }

            map[steps[0].value as String] = newValue
            pointedValue = map[steps[0].value as String]
        }

        var index = 1
        // On a chain that already exists nothing is created: with flags =
        // DTList[DTBoolean(false)], set("flags.0", true) just follows index 0.
        while (steps.size > index) {
            if (pointedValue == null)
                break

            when (val currentStep = steps[index]) {
                is Key -> {
                    if (pointedValue is DTMap) {
                        // set("opts.debug", true) where opts is a DTMap without debug adds debug
                        // as DTBoolean(false) and then writes true into it.
                        if (pointedValue.value[currentStep.stringValue] == null) {
                            // We must create the selected variable missing the current step
                            val subSteps = steps.takeLast(steps.size - (1 + index))
                            var newValue: DTValue = when(DTBoolean::class) {
                                DTString::class -> DTString("")
                                DTInt::class -> DTInt(0)
                                DTDouble::class -> DTDouble(0.0, NoUnit)
                                DTBoolean::class -> DTBoolean(false)
                                DTMap::class -> DTMap(mutableMapOf())
                                DTList::class -> DTList(mutableListOf())
                                else -> {
                                    logger.error(UnexpectedErrorLog("Unexpected variable type to be created in the context"))
                                    throw WrongInputTypeException("Wrong input type for the variable : ", subSteps.toString())
                                }
                            }
                            for(reversedStep in subSteps.reversed()) {
                                newValue = when (reversedStep) {
                                    is Key -> DTMap(mutableMapOf(reversedStep.stringValue to newValue))
                                    is Index -> {
                                        if (reversedStep.indexValue != 0)
                                            throw VariableCreationException("Can only add to index 0 when creating a list")

                                        DTList(mutableListOf(newValue))
                                    }
                                }
                            }

                            val newMap = pointedValue.value
                            newMap[currentStep.stringValue] = newValue

                            pointedValue.value = newMap
                            pointedValue = pointedValue
                                .value[currentStep.stringValue]
                        } else {
                            pointedValue = pointedValue
                                .value[currentStep.stringValue]
                        }
                    } else {
                        // A Key step reaching a DTList, as in flags.name with flags a list, lands
                        // here and throws without changing the list.
                        logger.error(
                            UnexpectedErrorLog(
                                "Variable %s is trying to reach sublevel values on non collection variables of with an improper key type",
                                steps.toString()
                            )
                        )
                        throw WrongInputTypeException("Wrong input type for the variable : ", steps.toString())
                    }
                }
                is Index -> {
                    if (pointedValue is DTList) {
                        try {
                            pointedValue = pointedValue
                                .value[currentStep.indexValue]
                        }
                        catch (e: IndexOutOfBoundsException) {
                            // With flags holding one element, flags.1 appends a new element,
                            // because the size 1 equals the index.
                            if (((pointedValue as DTList).value.size) != currentStep.indexValue) {
                                throw VariableCreationException("Adding a value out of bounds: index ${currentStep.indexValue} in $steps")
                            } else {
                                val subSteps = steps.takeLast(steps.size - (1 + index))
                                var newValue: DTValue = when(DTBoolean::class) {
                                    DTString::class -> DTString("")
                                    DTInt::class -> DTInt(0)
                                    DTDouble::class -> DTDouble(0.0, NoUnit)
                                    DTBoolean::class -> DTBoolean(false)
                                    DTMap::class -> DTMap(mutableMapOf())
                                    DTList::class -> DTList(mutableListOf())
                                    else -> {
                                        logger.error(UnexpectedErrorLog("Unexpected variable type to be created in the context"))
                                        throw WrongInputTypeException("Wrong input type for the variable : ", subSteps.toString())
                                    }
                                }
                                for(reversedStep in subSteps.reversed()) {
                                    newValue = when (reversedStep) {
                                        is Key -> DTMap(mutableMapOf(reversedStep.stringValue to newValue))
                                        is Index -> {
                                            if (reversedStep.indexValue != 0)
                                                throw VariableCreationException("Can only add to index 0 when creating a list")

                                            DTList(mutableListOf(newValue))
                                        }
                                    }
                                }

                                val newList = (pointedValue as DTList).value
                                newList.add(newValue)

                                (pointedValue as DTList).value = newList
                                pointedValue = (pointedValue as DTList).value[currentStep.indexValue]
                            }
                        }
                    } else {
                        logger.error(
                            UnexpectedErrorLog(
                                "Variable %s is trying to reach sublevel values on non collection variables of with an improper key type",
                                steps.toString()
                            )
                        )
                        throw WrongInputTypeException("Wrong input type for the variable : ", steps.toString())
                    }
                }
            }
            index += 1
        }
        // Types are never converted: a DTString holding "true" at the path is rejected with
        // ContextVariableException.
        when (pointedValue) {
            is DTBoolean -> pointedValue.value = value
            null -> throw ContextVariableException("Could not find variable for path $steps")
            else -> throw ContextVariableException("Variable type is incorrect for path $steps")
        }
    }

    /**
     * Replaces the elements of a DTList at the path and creates an empty DTList where the path is
     * missing. On a new context, set("tags", listOf(DTString("x"))) stores tags as an empty DTList
     * and then fills it with the given element.
     */
    operator fun set(key: String, value: List<DTValue>) {

        logAssignment(key, value)

        val steps = parsePath(key)

        if (steps.isEmpty()) throw ContextVariableException("Empty variable cannot be requested to the context")

        // Looking for the first step of the selected path
        var pointedValue: DTValue? = map[steps[0].value as String]

        // A missing root on a list path is built with an empty DTList as its innermost value, so
        // set("a.rows", list) on an empty context first stores a = DTMap{rows: DTList[]}.
        if(pointedValue == null){
            // If there is no pointedValue available we have to create it
            val subSteps = steps.takeLast(steps.size - 1)
            // The fixed subject DTList::class selects an empty DTList as the innermost value.
            var newValue: DTValue = when(DTList::class) {
                DTString::class -> DTString("")
                DTInt::class -> DTInt(0)
                DTDouble::class -> DTDouble(0.0, NoUnit)
                DTBoolean::class -> DTBoolean(false)
                DTMap::class -> DTMap(mutableMapOf())
                DTList::class -> DTList(mutableListOf())
                else -> {
                    logger.error(UnexpectedErrorLog("Unexpected variable type to be created in the context"))
                    throw WrongInputTypeException("Wrong input type for the variable : ", subSteps.toString())
                }
            }
            for(reversedStep in subSteps.reversed()) {
                newValue = when (reversedStep) {
                    is Key -> DTMap(mutableMapOf(reversedStep.stringValue to newValue))
                    is Index -> {
                        if (reversedStep.indexValue != 0)
                            throw VariableCreationException("Can only add to index 0 when creating a list")

                        DTList(mutableListOf(newValue))
                    }
                }
            }

            map[steps[0].value as String] = newValue
            pointedValue = map[steps[0].value as String]
        }

        var index = 1
        while (steps.size > index) {
            if (pointedValue == null)
                break

            when (val currentStep = steps[index]) {
                is Key -> {
                    if (pointedValue is DTMap) {
                        // A list can also be created inside a list element: with a =
                        // DTList[DTMap{}], set("a.0.rows", list) adds rows to that map as an empty
                        // DTList.
                        if (pointedValue.value[currentStep.stringValue] == null) {
                            // We must create the selected variable missing the current step
                            val subSteps = steps.takeLast(steps.size - (1 + index))
                            var newValue: DTValue = when(DTList::class) {
                                DTString::class -> DTString("")
                                DTInt::class -> DTInt(0)
                                DTDouble::class -> DTDouble(0.0, NoUnit)
                                DTBoolean::class -> DTBoolean(false)
                                DTMap::class -> DTMap(mutableMapOf())
                                DTList::class -> DTList(mutableListOf())
                                else -> {
                                    logger.error(UnexpectedErrorLog("Unexpected variable type to be created in the context"))
                                    throw WrongInputTypeException("Wrong input type for the variable : ", subSteps.toString())
                                }
                            }
                            for(reversedStep in subSteps.reversed()) {
                                newValue = when (reversedStep) {
                                    is Key -> DTMap(mutableMapOf(reversedStep.stringValue to newValue))
                                    is Index -> {
                                        if (reversedStep.indexValue != 0)
                                            throw VariableCreationException("Can only add to index 0 when creating a list")

                                        DTList(mutableListOf(newValue))
                                    }
                                }
                            }

                            val newMap = pointedValue.value
                            newMap[currentStep.stringValue] = newValue

                            pointedValue.value = newMap
                            pointedValue = pointedValue
                                .value[currentStep.stringValue]
                        } else {
                            pointedValue = pointedValue
                                .value[currentStep.stringValue]
                        }
                    } else {
                        logger.error(
                            UnexpectedErrorLog(
                                "Variable %s is trying to reach sublevel values on non collection variables of with an improper key type",
                                steps.toString()
                            )
                        )
                        throw WrongInputTypeException("Wrong input type for the variable : ", steps.toString())
                    }
                }
                is Index -> {
                    if (pointedValue is DTList) {
                        try {
                            pointedValue = pointedValue
                                .value[currentStep.indexValue]
                        }
                        catch (e: IndexOutOfBoundsException) {
                            // An index beyond the size throws before any list on the path is
                            // changed.
                            if (((pointedValue as DTList).value.size) != currentStep.indexValue) {
                                throw VariableCreationException("Adding a value out of bounds: index ${currentStep.indexValue} in $steps")
                            } else {
                                val subSteps = steps.takeLast(steps.size - (1 + index))
                                var newValue: DTValue = when(DTList::class) {
                                    DTString::class -> DTString("")
                                    DTInt::class -> DTInt(0)
                                    DTDouble::class -> DTDouble(0.0, NoUnit)
                                    DTBoolean::class -> DTBoolean(false)
                                    DTMap::class -> DTMap(mutableMapOf())
                                    DTList::class -> DTList(mutableListOf())
                                    else -> {
                                        logger.error(UnexpectedErrorLog("Unexpected variable type to be created in the context"))
                                        throw WrongInputTypeException("Wrong input type for the variable : ", subSteps.toString())
                                    }
                                }
                                for(reversedStep in subSteps.reversed()) {
                                    newValue = when (reversedStep) {
                                        is Key -> DTMap(mutableMapOf(reversedStep.stringValue to newValue))
                                        is Index -> {
                                            if (reversedStep.indexValue != 0)
                                                throw VariableCreationException("Can only add to index 0 when creating a list")

                                            DTList(mutableListOf(newValue))
                                        }
                                    }
                                }

                                // The new chain, ending in an empty DTList, is appended here, and
                                // the final when then fills that list.
                                val newList = (pointedValue as DTList).value
                                newList.add(newValue)

                                (pointedValue as DTList).value = newList
                                pointedValue = (pointedValue as DTList).value[currentStep.indexValue]
                            }
                        }
                    } else {
                        logger.error(
                            UnexpectedErrorLog(
                                "Variable %s is trying to reach sublevel values on non collection variables of with an improper key type",
                                steps.toString()
                            )
                        )
                        throw WrongInputTypeException("Wrong input type for the variable : ", steps.toString())
                    }
                }
            }
            index += 1
        }
        // The path must end at a DTList, either existing or created above; a DTMap at that place
        // is rejected with ContextVariableException.
        when (pointedValue) {
            is DTList -> {
                // toMutableList builds a new list, so later changes to the caller's list do not
                // reach the context; the DTValue elements themselves are the same objects.
                pointedValue.value = (value.toMutableList())
            }
            null -> throw ContextVariableException("Could not find variable for path $steps")
            else -> throw ContextVariableException("Variable type is incorrect for path $steps")
        }
    }

    /**
     * Replaces the entries of a DTMap at the path and creates an empty DTMap where the path is
     * missing. On an empty context, set("a.b", m) builds a = DTMap{b: DTMap{}}, follows a and b,
     * and then replaces the entries of b with those of m.
     */
    operator fun set(key: String, value: Map<String, DTValue>) {

        logAssignment(key, value)

        val steps = parsePath(key)

        if (steps.isEmpty()) throw ContextVariableException("Empty variable cannot be requested to the context")

        // Looking for the first step of the selected path
        var pointedValue: DTValue? = map[steps[0].value as String]

        // Because the leaf is itself a map here, a one-step path such as set("cfg", m) on a new
        // context stores an empty DTMap under cfg before the final when fills it.
        if(pointedValue == null){
            // If there is no pointedValue available we have to create it
            val subSteps = steps.takeLast(steps.size - 1)
            // The fixed subject DTMap::class selects an empty DTMap as the innermost value.
            var newValue: DTValue = when(DTMap::class) {
                DTString::class -> DTString("")
                DTInt::class -> DTInt(0)
                DTDouble::class -> DTDouble(0.0, NoUnit)
                DTBoolean::class -> DTBoolean(false)
                DTMap::class -> DTMap(mutableMapOf())
                DTList::class -> DTList(mutableListOf())
                else -> {
                    logger.error(UnexpectedErrorLog("Unexpected variable type to be created in the context"))
                    throw WrongInputTypeException("Wrong input type for the variable : ", subSteps.toString())
                }
            }
            for(reversedStep in subSteps.reversed()) {
                newValue = when (reversedStep) {
                    is Key -> DTMap(mutableMapOf(reversedStep.stringValue to newValue))
                    is Index -> {
                        if (reversedStep.indexValue != 0)
                            throw VariableCreationException("Can only add to index 0 when creating a list")

                        DTList(mutableListOf(newValue))
                    }
                }
            }

            // The root is read back from map instead of reusing newValue, so pointedValue is
            // exactly the object the top-level map now holds.
            map[steps[0].value as String] = newValue
            pointedValue = map[steps[0].value as String]
        }

        var index = 1
        while (steps.size > index) {
            if (pointedValue == null)
                break

            when (val currentStep = steps[index]) {
                is Key -> {
                    if (pointedValue is DTMap) {
                        // For a missing key the new chain ends in an empty DTMap; with one step
                        // left, that empty map is what receives the entries at the end.
                        if (pointedValue.value[currentStep.stringValue] == null) {
                            // We must create the selected variable missing the current step
                            val subSteps = steps.takeLast(steps.size - (1 + index))
                            var newValue: DTValue = when(DTMap::class) {
                                DTString::class -> DTString("")
                                DTInt::class -> DTInt(0)
                                DTDouble::class -> DTDouble(0.0, NoUnit)
                                DTBoolean::class -> DTBoolean(false)
                                DTMap::class -> DTMap(mutableMapOf())
                                DTList::class -> DTList(mutableListOf())
                                else -> {
                                    logger.error(UnexpectedErrorLog("Unexpected variable type to be created in the context"))
                                    throw WrongInputTypeException("Wrong input type for the variable : ", subSteps.toString())
                                }
                            }
                            for(reversedStep in subSteps.reversed()) {
                                newValue = when (reversedStep) {
                                    is Key -> DTMap(mutableMapOf(reversedStep.stringValue to newValue))
                                    is Index -> {
                                        if (reversedStep.indexValue != 0)
                                            throw VariableCreationException("Can only add to index 0 when creating a list")

                                        DTList(mutableListOf(newValue))
                                    }
                                }
                            }

                            val newMap = pointedValue.value
                            newMap[currentStep.stringValue] = newValue

                            pointedValue.value = newMap
                            pointedValue = pointedValue
                                .value[currentStep.stringValue]
                        } else {
                            pointedValue = pointedValue
                                .value[currentStep.stringValue]
                        }
                    } else {
                        logger.error(
                            UnexpectedErrorLog(
                                "Variable %s is trying to reach sublevel values on non collection variables of with an improper key type",
                                steps.toString()
                            )
                        )
                        throw WrongInputTypeException("Wrong input type for the variable : ", steps.toString())
                    }
                }
                is Index -> {
                    // An Index step inside the Map setter still requires a DTList here, so a path
                    // such as a.0 where a is a DTMap is rejected.
                    if (pointedValue is DTList) {
                        try {
                            pointedValue = pointedValue
                                .value[currentStep.indexValue]
                        }
                        catch (e: IndexOutOfBoundsException) {
                            // Appending is the only way an index step can create a slot: the index
                            // must equal the list's current size.
                            if (((pointedValue as DTList).value.size) != currentStep.indexValue) {
                                throw VariableCreationException("Adding a value out of bounds: index ${currentStep.indexValue} in $steps")
                            } else {
                                val subSteps = steps.takeLast(steps.size - (1 + index))
                                var newValue: DTValue = when(DTMap::class) {
                                    DTString::class -> DTString("")
                                    DTInt::class -> DTInt(0)
                                    DTDouble::class -> DTDouble(0.0, NoUnit)
                                    DTBoolean::class -> DTBoolean(false)
                                    DTMap::class -> DTMap(mutableMapOf())
                                    DTList::class -> DTList(mutableListOf())
                                    else -> {
                                        logger.error(UnexpectedErrorLog("Unexpected variable type to be created in the context"))
                                        throw WrongInputTypeException("Wrong input type for the variable : ", subSteps.toString())
                                    }
                                }
                                for(reversedStep in subSteps.reversed()) {
                                    newValue = when (reversedStep) {
                                        is Key -> DTMap(mutableMapOf(reversedStep.stringValue to newValue))
                                        is Index -> {
                                            if (reversedStep.indexValue != 0)
                                                throw VariableCreationException("Can only add to index 0 when creating a list")

                                            DTList(mutableListOf(newValue))
                                        }
                                    }
                                }

                                val newList = (pointedValue as DTList).value
                                newList.add(newValue)

                                (pointedValue as DTList).value = newList
                                pointedValue = (pointedValue as DTList).value[currentStep.indexValue]
                            }
                        }
                    } else {
                        logger.error(
                            UnexpectedErrorLog(
                                "Variable %s is trying to reach sublevel values on non collection variables of with an improper key type",
                                steps.toString()
                            )
                        )
                        throw WrongInputTypeException("Wrong input type for the variable : ", steps.toString())
                    }
                }
            }
            index += 1
        }
        // Only a DTMap at the end of the path takes the new entries; any other existing type there
        // throws.
        when (pointedValue) {
            is DTMap -> {
                // toMutableMap builds a new map, so later changes to the caller's map do not reach
                // the context, while the DTValue entries are shared.
                pointedValue.value = (value.toMutableMap())
            }
            null -> throw ContextVariableException("Could not find variable for path $steps")
            else -> throw ContextVariableException("Variable type is incorrect for path $steps")
        }
    }

    /**
     * Returns the unit of the DTDouble at a path, using the same walk as get. Every failure,
     * including a path that ends at a value other than a DTDouble, is turned into null.
     */
    fun getUnit(key: String): Sanitizable? {
        return try {
            val steps = parsePath(key)

            if (steps.isEmpty()) throw ContextVariableException("Empty variable cannot be requested to the context")
            var pointedValue: DTValue? = map[steps[0].value as String]
            var index = 1
            while (steps.size > index) {
                // As in get, a missing element ends the walk early; the null is reported after the
                // loop and then caught.
                if (pointedValue == null) break
                val currentStep = steps[index]
                pointedValue = when {
                    currentStep is Key && pointedValue is DTMap -> {
                        pointedValue
                            .value[currentStep.stringValue]
                    }
                    // An index past the end reads as missing, so getUnit("xs.9") on a short list
                    // yields null rather than an exception.
                    currentStep is Index && pointedValue is DTList -> {
                        try {
                            pointedValue
                                .value[currentStep.indexValue]
                        } catch (e: IndexOutOfBoundsException) {
                            null
                        }
                    }
                    else -> {
                        // A step of the wrong kind is logged before it is thrown, so a failing
                        // getUnit can leave an error log line even though the caller only sees
                        // null.
                        logger.error(
                            UnexpectedErrorLog(
                                "Variable %s is trying to reach sublevel values on non collection variables of with an improper key type",
                                steps.toString()
                            )
                        )
                        throw WrongInputTypeException("Wrong input type for the variable : ", steps.toString())
                    }
                }
                index += 1
            }

            // Only a DTDouble carries a unit. A DTInt or DTString at the path throws here and is
            // caught, so null does not tell a missing variable from one that is not a double.
            return when (pointedValue) {
                is DTDouble -> pointedValue.unit
                null -> throw ContextVariableException("Could not find variable for path $steps")
                else -> throw ContextVariableException("Variable type is incorrect for path $steps")
            }
        } catch (t: Throwable) {
            // The catch covers the whole body, including parsePath, so an invalid path also gives
            // null.
            return null
        }
    }


    /**
     * Assigns a unit to an existing DTDouble. Unlike the value setters it creates nothing, so the
     * variable must already exist, for example through set(key, Double), and failures reach the
     * caller.
     */
    operator fun set(key: String, unit: Sanitizable){

        // The label passed on is "Units for " followed by the key, and logAssignment looks that
        // label up with get. Plain x becomes the top-level name "Units for x", and a dotted key
        // gives a segment with spaces that parsePath rejects, so the message reports a creation
        // unless such a name exists.
        logAssignment("Units for $key", unit)

        val steps = parsePath(key)

        if (steps.isEmpty()) throw ContextVariableException("Empty variable cannot be requested to the context")
        // The first step is read from the top-level map as in get, but here a missing root leads
        // to an exception instead of creation.
        var pointedValue: DTValue? = map[steps[0].value as String]
        var index = 1
        while (steps.size > index) {
            // A null reached during the walk is passed to the final when, which throws
            // ContextVariableException for it.
            if (pointedValue == null) break
            val currentStep = steps[index]
            pointedValue = when {
                currentStep is Key && pointedValue is DTMap -> {
                    pointedValue
                        .value[currentStep.stringValue]
                }
                // An index past the end yields null, which the final when reports as a missing
                // variable.
                currentStep is Index && pointedValue is DTList -> {
                    try {
                        pointedValue
                            .value[currentStep.indexValue]
                    } catch (e: IndexOutOfBoundsException) {
                        null
                    }
                }
                else -> {
                    // A Key on a list or an Index on a map is logged and then thrown to the
                    // caller, with no unit changed.
                    logger.error(
                        UnexpectedErrorLog(
                            "Variable %s is trying to reach sublevel values on non collection variables of with an improper key type",
                            steps.toString()
                        )
                    )
                    throw WrongInputTypeException("Wrong input type for the variable : ", steps.toString())
                }
            }
            index += 1
        }

        // Only the unit is replaced; the numeric value of the DTDouble stays as it was.
        when (pointedValue) {
            is DTDouble -> pointedValue.unit = unit
            null -> throw ContextVariableException("Could not find variable for path $steps")
            else -> throw ContextVariableException("Variable type is incorrect for path $steps")
        }
    }

    /**
     * Deletes the value at a path from its parent map or list, or the top-level entry for a
     * single-step path. A path that get cannot resolve is logged and ignored rather than raised.
     * remove("a.items.1") with items = [p, q, r] leaves [p, r].
     */
    fun remove(key: String){
        try {
            // get gives null rather than throwing for a missing variable
            this.get(key) ?: throw ContextVariableException("Could not find variable $key")
        } catch(e: ContextVariableException){
            // Any failure inside get, including an invalid path or a step of the wrong kind, also
            // ends here, since get reports all of them as null.
            logger.info("[RESULT] The variable '$key' did not exist so it couldn't be removed")
            return
        }

        // This parse succeeds: get has already parsed the same key without error, and parsePath
        // depends only on the key.
        val steps = parsePath(key)

        // With two or more steps the value is removed from its parent; a single step removes a
        // top-level entry.
        if (steps.size > 1) {
            // Dropping the last step makes the walk stop at the parent, so for a.items.1 the
            // parent path is a.items.
            val subSteps = steps.dropLast(1)

            if (subSteps.isEmpty()) throw ContextVariableException("Empty variable cannot be requested to the context")
            // Walks the parent path the same way get does, with an index past the end read as
            // null.
            var pointedValue: DTValue? = map[subSteps[0].value as String]
            var index = 1
            while (subSteps.size > index) {
                if (pointedValue == null) break
                val currentStep = subSteps[index]
                pointedValue = when {
                    currentStep is Key && pointedValue is DTMap -> {
                        pointedValue
                            .value[currentStep.stringValue]
                    }
                    currentStep is Index && pointedValue is DTList -> {
                        try {
                            pointedValue
                                .value[currentStep.indexValue]
                        } catch (e: IndexOutOfBoundsException) {
                            null
                        }
                    }
                    else -> {
                        logger.error(
                            UnexpectedErrorLog(
                                "Variable %s is trying to reach sublevel values on non collection variables of with an improper key type",
                                subSteps.toString()
                            )
                        )
                        throw WrongInputTypeException("Wrong input type for the variable : ", subSteps.toString())
                    }
                }
                index += 1
            }

            // The casts hold because get resolved the full path, so a final Key was applied to a
            // DTMap and a final Index to a DTList. removeAt moves every later element down by one.
            when (pointedValue) {
                is DTMap -> pointedValue.value.remove((steps.last() as Key).stringValue)
                is DTList -> pointedValue.value.removeAt((steps.last() as Index).indexValue)
                // Other value types hold no children to remove
                is DTValue -> { }
                null -> throw ContextVariableException("Could not find variable for path $subSteps")
                else -> throw ContextVariableException("Variable type is incorrect for path $subSteps")
            }
        } else {
            // A single-step path from parsePath is always a Key, so this cast holds.
            map.remove((steps[0] as Key).stringValue)
        }

        // Reached only after an actual removal, since a missing variable returned earlier.
        logger.info("[RESULT] The variable '$key' has been removed")
    }

    /**
     * Turns a dotted key into the step list all other methods walk. The whole key and, for dotted
     * keys, each segment are checked, and InvalidVariablePathException is thrown for a rejected
     * key.
     */
    fun parsePath(key: String): List<VariablePathComponent> {
        // The empty key is rejected before first() is called on the next line, which would throw
        // on an empty string.
        if(key.isEmpty())
            throw InvalidVariablePathException("Variable path cannot be empty")
        // isIndexStart is checked only on the first character of the whole key, before splitting.
        if (PathUtils.isIndexStart(key.first()))
            throw InvalidVariablePathException("Variable path cannot start by an index")

        // Without a dot the key becomes one Key without the character check applied to segments
        // below, so a name containing spaces is accepted here.
        return if(key.contains('.')) {
            key.split('.').map {
                // && binds before ||, so a segment fails if it starts the way isIndexStart accepts
                // without being an integer, or if it has any character other than letters, digits
                // and underscore, since the anchored pattern must match the whole segment. An
                // empty segment, as in a..b, makes first() throw NoSuchElementException before
                // either check.
                if (PathUtils.isIndexStart(it.first()) && it.toIntOrNull() == null || !"^[_0-9a-zA-Z]*$".toRegex().containsMatchIn(it))
                    throw InvalidVariablePathException("The name $key is not suitable for a decision tree variable")

                // A segment that parses as an Int becomes an Index and everything else a Key, so
                // a.0.b gives [Key(a), Index(0), Key(b)]. A minus sign fails the pattern, so
                // indexes are never negative, and digits too large for Int give null from
                // toIntOrNull and do not become an Index here.
                if (it.toIntOrNull() != null) Index(it.toInt()) else Key(it)
            }
        }
        else
            listOf(Key(key))
    }

    /**
     * Reports whether a setter is creating or overwriting by reading the current value through
     * get. Because get returns null for missing variables, bad paths and mismatched steps alike,
     * all of these are logged as creations. It runs before the setter checks anything, so a
     * creation message can come before a setter that then throws.
     */
    private fun logAssignment(key: String, assignedValue: Any?) {
        val existent = this.get(key)
        // The test is against null only, so an existing variable whose raw value is null is also
        // logged as created.
        if (existent != null) {
            logger.info("[RESULT] The variable '$key' already exist with the value : '$existent' and has been overriden by the value : '$assignedValue'")
        } else {
            logger.info("[RESULT] The variable '$key' has been created with the value : '$assignedValue'")
        }
    }
}
