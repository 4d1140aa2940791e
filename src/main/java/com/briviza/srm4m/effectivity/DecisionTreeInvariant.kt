/*
 * Serializes a keyed decision-tree invariant whose solution list is read and written under the
 * short name dtSol.
 */
package com.briviza.srm4m.effectivity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DecisionTreeInvariant(
    val key: String,
    @SerialName("dtSol")
    val solutions: List<Solution>
) {
    /**
     * Implements Applicable, so each solution exposes its applicability, serialized as applic.
     */
    @Serializable
    data class Solution(
        val key: String,
        @SerialName("applic")
        override val applicability: Applicability,
        @SerialName("dtRef")
        val decisionTreeReference: String
    ) : Applicable
}
