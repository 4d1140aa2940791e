/*
 * Identifies a node by decision tree URI and integer id, printed in a custom form.
 */
package com.briviza.srm4m.tree.node

data class NodeUri(val decisionTreeUri: String, val id: Int) {
    override fun toString(): String = "NodeURI(decisiontreeURI=$decisionTreeUri, id=$id)"
}
