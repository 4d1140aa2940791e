/*
 * Enumerates aircraft families, each with a one-character id and a display name that toString
 * returns.
 */
package com.briviza.srm4m.core.sync

enum class AircraftFamily(
    val id: String,
    val familyName: String
) {
    A320_FAMILY(id="N", familyName="A320 Family"),
    A330_A340_FAMILY(id="F", familyName="A330/A340 Family"),
    A380_FAMILY(id="L", familyName="A380 Family"),
    A350_FAMILY(id="P",familyName="A350 Family"),
    A300_A310_FAMILY(id="4",familyName="A300/A310 Family");

    override fun toString(): String = familyName

    companion object {
        /**
         * first throws NoSuchElementException for an unknown id; findById("P") returns
         * A350_FAMILY.
         */
        fun findById(id: String) = values().first { it.id == id }
    }
}
