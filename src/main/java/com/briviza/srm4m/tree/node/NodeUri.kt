package com.briviza.srm4m.tree.node

data class NodeUri(val decisiontreeURI: String, val id: Int) {
    /**
     * Spelled "NodeURI", not the class name, so anything matching this text must use that
     * spelling.
     */
    override fun toString(): String = "NodeURI(decisiontreeURI=$decisiontreeURI, id=$id)"
}
