/*
 * Holds a tree's nodes; findNode returns a node only when exactly one has the id.
 */
package com.briviza.srm4m.decisiontree

import com.briviza.srm4m.decisiontree.node.DTNode

data class DecisionTree(private val nodes: List<DTNode>, val startNode: DTNode, val uri: String) {
    fun findNode(id: Int): DTNode? = nodes.filter { n ->
        n.uri.id == id
    }.run {
        if (size == 1) first() else null
    }
}
