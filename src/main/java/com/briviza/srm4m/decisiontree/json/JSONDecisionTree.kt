/*
 * Serializable shape of a decision tree document: its list of nodes and the id of the start node.
 */
package com.briviza.srm4m.decisiontree.json

import com.briviza.srm4m.core.internal.models.json.v1.JSONDTNode
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.briviza.srm4m.core.internal.models.json.v1.JSONDecisionTree")
data class JSONDecisionTree(
    val nodes: List<JSONDTNode>,
    val startNode: Int
)
