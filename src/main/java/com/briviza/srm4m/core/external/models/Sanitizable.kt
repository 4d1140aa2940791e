package com.briviza.srm4m.core.external.models

interface Sanitizable {
    fun scale(factor:Double):Double
    fun normalized(): Sanitizable
    val isValid: Boolean

    /**
     * label is recomputed from text on every read, e.g. "AB 12!" gives "AB12".
     */
    val text:String

    // The text without any character outside letters, digits, '-' and '_'
    val label:String
        get() = Regex("[^a-zA-Z-0-9_]").replace(text, "")
}
