/*
 * Holds user and private context maps, and tells whether navigation has passed its first step.
 */
package com.briviza.srm4m.context

import kotlinx.serialization.Serializable

@Serializable
data class Context(
    val user: ContextMap = ContextMap(),
    val privateData: ContextMap = ContextMap()
) {

    /**
     * The cast throws if the stored step value is not an Int.
     */
    fun hasPassedFirstStep() = (privateData.get("navigation.currentStep") as Int) > 1
}
