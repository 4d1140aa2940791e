/*
 * Models a serializable restriction whose solutions come from the restSol field, each exposing its
 * applicability (from applic) through Applicable.
 */
package com.briviza.srm4m.effectivity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RestrictionInvariant(
    private val key: String,
    @SerialName("restSol")
    val solutions: List<Solution>
) {
    @Serializable
    data class Solution(
        private val key: String,
        @SerialName("applic")
        override val applicability: Applicability
    ) : Applicable {
        companion object
    }

    companion object
}
