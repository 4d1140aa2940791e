/*
 * Keeps a back and forward history of the navigation Context, storing each entry as a JSON string
 * snapshot. advance saves the current node and either replays saved snapshots when nothing changed
 * or cuts the later entries and appends; back reloads a snapshot and steps index down. index
 * starts at -1, and advance keeps navigation.currentStep in the node's private data at index + 2.
 * The whole state round-trips through the custom Serializer via toString and restore.
 */
package com.briviza.srm4m.invariant

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.context.Context
import com.briviza.srm4m.core.sync.logging.Logger
import kotlinx.serialization.internal.SerialClassDescImpl
import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable(with = NavigationState.Serializer::class)
class NavigationState {
    var currentNode: Context = Context()

    /**
     * -1 means no snapshot has been reached; history[index + 1], when present, is what a forward
     * advance compares against.
     */
    private var index = -1
    private var history: MutableList<String> = ArrayList()

    private val json = Json.nonstrict

    private val logger = BeanFactory.getBean(Logger::class) as Logger

    init {
        currentNode.privateData.set("navigation.currentStep", 1)
    }

    /**
     * Parses a new Context on each read; null when index is at the last entry, including the empty
     * start state, where -1 == 0 - 1.
     */
    val nextNode
        get() = if (index == history.size - 1)
            null
        else
            json.parse(Context.serializer(), history[index + 1])

    fun advance() {
        val strNode = json.stringify(Context.serializer(), currentNode)
        // At the end of the history the snapshot is appended; on the first call index goes from -1
        // to 0 and the step from 1 to 2.
        if (index == history.size - 1) {
            history.add(strNode)
            index++
            currentNode.privateData.set("navigation.currentStep", index + 2) //we add the current node
        } else {
            // The node is unchanged since it was saved, so moving forward replays saved snapshots
            // instead of overwriting them.
            if (strNode == history[index + 1]) {
                if (index < history.size - 2) { //do not let the index above this past point
                    // Increments index first, then loads the entry after it; e.g. with three
                    // entries and index -1, index becomes 0 and history[1] is loaded.
                    loadNode(++index + 1)
                    currentNode.privateData.set("navigation.currentStep", index + 2)
                } else {
                    // Only one saved entry is ahead: dropLast(size - 1 - index) keeps entries
                    // 0..index, and the same snapshot is appended again so index ends at size - 1.
                    history = history.dropLast(history.size-1 - index).toMutableList()
                    history.add(strNode) //adding the current node at the end of the list
                    currentNode.privateData.set("navigation.currentStep", ++index + 2) //keeping index in relation with the history
                }
            }else {
                // With size 5 and index 1, three entries are dropped, and the new snapshot becomes
                // entry 2.
                history = history.dropLast(history.size-1 - index).toMutableList() //erasing every node after the current node because this history has changed
                history.add(strNode)
                currentNode.privateData.set("navigation.currentStep", ++index + 2)
            }
        }
    }

    fun loadNode(index: Int) {
        currentNode = json.parse(Context.serializer(), history[index])
    }

    /**
     * Reloads the snapshot at index and then steps back; does nothing at -1. currentStep is not
     * recomputed, so it is whatever that snapshot held.
     */
    fun back() {
        if (index >= 0) {
            loadNode(index)
            index--
        }
    }

    fun isAtEnd(): Boolean {
        return index == history.size - 1
    }

    override fun toString(): String {
        return json.stringify(Serializer, this)
    }

    /**
     * The string must be in the Serializer's format, as produced by toString.
     */
    fun restore(value: String) {
        val deserialized = json.parse(Serializer, value)
        currentNode = deserialized.currentNode
        index = deserialized.index
        history = deserialized.history
    }

    /**
     * The decoder reads fields in exactly the order the encoder writes them, and the separator
     * char is read and discarded.
     */
    companion object Serializer : KSerializer<NavigationState> {
        override val descriptor: SerialDescriptor = SerialClassDescImpl("NavigationState")

        // written as a flat sequence: current node, index, separator, history size, history entries
        override fun serialize(output: Encoder, obj: NavigationState) {
            output.encodeSerializableValue(Context.serializer(), obj.currentNode)
            output.encodeInt(obj.index)
            val abc = '|'
            output.encodeChar(abc)
            output.encodeInt(obj.history.size)

            for (item in obj.history) {
                output.encodeString(item)
            }
        }

        override fun deserialize(input: Decoder): NavigationState {
            // The constructor's init sets currentStep on a default Context, which the decoded one
            // then replaces.
            val navigationState = NavigationState()
            navigationState.currentNode = input.decodeSerializableValue(Context.serializer())
            navigationState.index = input.decodeInt()
            input.decodeChar()
            val length = input.decodeInt()
            // The decoded size gives the number of strings to read; 0 leaves history empty.
            for (i in 0 until length) {
                navigationState.history.add(input.decodeString())
            }

            return navigationState
        }
    }
}
