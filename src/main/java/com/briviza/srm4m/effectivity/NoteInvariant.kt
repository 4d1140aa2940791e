/*
 * Holds a serializable note whose solutions each pair an applicability, read from "applic", with
 * content items; the solutions list is read from "noteSol".
 */
package com.briviza.srm4m.effectivity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NoteInvariant(
    val key: String,
        @SerialName("noteSol")
        val solutions: List<Solution>
) {
    @Serializable
    data class Solution(
        val key: String,
            @SerialName("applic")
            override val applicability: Applicability,
            val content: List<ContentItem>
    ) : Applicable

    /**
     * Only type is required; text, name and format default to null when absent from the input.
     */
    @Serializable
    data class ContentItem(
            val type: String,
            val text: String?=null,
            val name: String?=null,
            val format: String?=null
    )
}
