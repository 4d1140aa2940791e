/*
 * Models a serializable figure entry whose solutions each pair an applicability with a figure
 * reference given by name and format.
 */
package com.briviza.srm4m.effectivity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FigureInvariant(
    private val key: String,
    @SerialName("figSol")
    val solutions: List<Solution>
) {
    @Serializable
    data class FigureReference(
        val name: String,
        val format: String
    )

    /**
     * Implements Applicable, so the value read from "applic" is reachable through the shared
     * interface.
     */
    @Serializable
    data class Solution(
        private val key: String,
        @SerialName("applic")
        override val applicability: Applicability,
        @SerialName("figRef")
        val figureReference: FigureReference
    ) : Applicable
}
