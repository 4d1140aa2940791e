package com.briviza.srm4m.core.internal.models

/**
 * A lookup key: either an integer index or a string key.
 */
sealed class VariablePathComponent {
    abstract val value: Any?

    data class Index(override val value: Int) : VariablePathComponent() {
        val indexValue get() = value
    }

    data class Key(override val value: String) : VariablePathComponent() {
        val stringValue get() = value
    }

    /**
     * Index(3) and Key("3") both print as "3"; final, so the data classes generate no other.
     */
    final override fun toString(): String {
        return value.toString()
    }
}
