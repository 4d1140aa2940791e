/*
 * Serializable wrapper that reads only the metadata object of a decision tree document, whose
 * version the loader checks.
 */
package com.briviza.srm4m.decisiontree.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.briviza.srm4m.core.internal.models.json.v1.JSONDecisionTreeMetadata")
data class JSONDecisionTreeMetadata(
    val metadata: com.briviza.srm4m.decisiontree.DecisionTreeMetadata
)
