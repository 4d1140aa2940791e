/*
 * Models a serializable tree node: a required andOr string, plus optional assert and nested
 * evaluate lists.
 */
package com.briviza.srm4m.effectivity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both lists default to null, so decoding accepts input that omits either key.
 */
@Serializable
data class Evaluate(
    @SerialName("andOr")
    val andOr: String,
    @SerialName("assert")
    val assert: List<Assert>? = null,
    @SerialName("evaluate")
    val evaluate: List<Evaluate>? = null
)
