/*
 * Serializable package manifest; each SerialName maps a property to its JSON key, whose spelling
 * varies between hyphens, underscores and camelCase.
 */
package com.briviza.srm4m.context

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both date fields default to empty strings, so JSON without them still decodes; the other four
 * keys are required.
 */
@Serializable
data class JSONManifest(
    @SerialName("package-version")
    val packageVersion: Int,

    @SerialName("srm_revision")
    val srmRevision: String,

    @SerialName("srm4m_revision")
    val srm4mRevision: String,

    @SerialName("srm_task")
    val srmTask: String,

    @SerialName("packageDeleteDate")
    val packageDeleteDate: String = "",

    @SerialName("packageUpdateDate")
    val packageUpdateDate: String = ""
)
