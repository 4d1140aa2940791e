package com.briviza.srm4m.context

/**
 * A lookup key: either an integer index or a string key.
 */
sealed class LookupKey {
    abstract val value: Any?

    data class Index(override val value: Int) : LookupKey()

    data class Key(override val value: String) : LookupKey()

    /**
     * Index(3) and Key("3") both print as "3".
     */
    override fun toString(): String {
        return value.toString()
    }
}
