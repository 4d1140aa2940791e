package com.briviza.srm4m.decisiontree.node

/**
 * A node that can be executed
 */
interface ExecutableDTNode : DTNode
