/*
 * Serializable record pairing a code with a title.
 */
package com.briviza.srm4m.effectivity

import kotlinx.serialization.Serializable

@Serializable
data class SB(
    val code: String,
    val title: String
) {
    companion object
}
