/*
 * Groups four optional invariants, each serialized under a short name; all default to null, so any
 * of them may be absent from input.
 */
package com.briviza.srm4m.effectivity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Effectivity(
    @SerialName("dtInv")
    val decisionTreeInvariant: DecisionTreeInvariant? = null,
    @SerialName("figInv")
    val figureInvariant: FigureInvariant? = null,
    @SerialName("noteInv")
    val noteInvariant: NoteInvariant? = null,
    @SerialName("restInv")
    val restrictionInvariant: RestrictionInvariant? = null
)
