/*
 * Turns a raw JSON decision tree into a DecisionTree by parsing the same text twice: first only
 * its metadata, to require version 1, then its nodes and start node id. Each node is built against
 * the tree URI, and the start node is picked by URI match. A wrong version, or a start id matched
 * by zero or several nodes, ends in SolutionNotFoundException after an error log; errors thrown by
 * the JSON parser itself are not caught here.
 */
package com.briviza.srm4m.invariant

import com.briviza.srm4m.beans.BeanFactory
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.decisiontree.DecisionTree
import com.briviza.srm4m.decisiontree.DecisionTreeMetadata
import com.briviza.srm4m.decisiontree.json.JSONDecisionTree
import com.briviza.srm4m.decisiontree.json.JSONDecisionTreeMetadata
import com.briviza.srm4m.exceptions.SolutionNotFoundException
import com.briviza.srm4m.log.message.UnexpectedErrorLog
import com.briviza.srm4m.tree.node.NodeUri
import kotlinx.serialization.json.Json

class DecisionTreeLoader {

    private val logger: Logger = BeanFactory.getBean(Logger::class) as Logger

    @Throws(SolutionNotFoundException::class)
    fun loadDecisionTree(rawDecisionTree: String, decisionTreeURI: String): DecisionTree {
        val metadata = parseMetadata(rawDecisionTree)
        val decisionTree = if (metadata.version == 1) parseNodes(rawDecisionTree, decisionTreeURI) else null
        return decisionTree ?: throw SolutionNotFoundException("Decision tree solution not found : ", "($decisionTreeURI)")
    }

    @Throws(SolutionNotFoundException::class)
    private fun parseMetadata(rawDecisionTree: String): DecisionTreeMetadata {
        // Non-strict parsing lets this small wrapper read the full tree document while ignoring
        // the node fields it does not declare.
        val metadata = Json.nonstrict.parse(JSONDecisionTreeMetadata.serializer(), rawDecisionTree).metadata
        if (metadata.version != 1) {
            logger.error(UnexpectedErrorLog("Could not extract metadata from the decision tree"))
            throw SolutionNotFoundException("Decision tree solution not found : ")
        }
        return metadata
    }

    @Throws(SolutionNotFoundException::class)
    private fun parseNodes(rawDecisionTree: String, decisionTreeURI: String): DecisionTree {
        // The same raw text is parsed again, now into nodes and the start node id.
        val decisionTreeJson = Json.nonstrict.parse(JSONDecisionTree.serializer(), rawDecisionTree)
        val nodes = decisionTreeJson.nodes.map { decisionTreeNode ->
            decisionTreeNode.createNode(decisionTreeURI)
        }
        // A node is the start node when its uri equals the NodeUri built from this tree's URI and
        // startNode; e.g. startNode 3 selects only the node whose uri equals
        // NodeUri(decisionTreeURI, 3), and exactly one such node must exist.
        val startNodes = nodes.filter { node -> node.uri == NodeUri(decisionTreeURI, decisionTreeJson.startNode) }
        return if (startNodes.size == 1) {
            DecisionTree(nodes, startNodes[0], decisionTreeURI)
        } else {
            logger.error(UnexpectedErrorLog("Found " + 0 + " or too many nodes matching as start node for the id " + decisionTreeJson.startNode.toString()))
            throw SolutionNotFoundException("Decision tree solution not found : ", "($decisionTreeURI)")
        }
    }

}
