package com.briviza.srm4m.context

import kotlinx.serialization.Serializable

@Serializable
data class Context(
    val user: ContextMap = ContextMap(),
    val `private`: ContextMap = ContextMap()
) {

    /**
     * Throws unless the stored step is an Int; only steps above 1 count.
     */
    fun hasPassedFirstStep() = (`private`.get("navigation.currentStep") as Int) > 1
}
