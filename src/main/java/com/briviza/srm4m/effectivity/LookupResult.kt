/*
 * Represents a lookup outcome: a found value, a missing SB, or an incomplete or unresolved result,
 * with each failure optionally carrying a log message header.
 */
package com.briviza.srm4m.effectivity

sealed class LookupResult<T>  {
    data class Match<T>(val content: T): LookupResult<T>()
    data class MissingSb<T>(val sb: SB, val attachedLogMessageHeader: String? = null): LookupResult<T>()
    class Incomplete<T>(val attachedLogMessageHeader: String? = null): LookupResult<T>() {
        /**
         * Equality ignores the log header, so any two Incomplete results compare equal and share
         * one hash code; Unresolved follows the same rule.
         */
        override fun equals(other: Any?): Boolean = other is Incomplete<*>
        override fun hashCode(): Int = Incomplete::class.hashCode()
    }
    class Unresolved<T>(val attachedLogMessageHeader: String? = null): LookupResult<T>() {
        override fun equals(other: Any?): Boolean = other is Unresolved<*>
        override fun hashCode(): Int = Unresolved::class.hashCode()
    }
}
