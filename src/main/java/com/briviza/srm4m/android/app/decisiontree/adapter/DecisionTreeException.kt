/*
 * Exception for decision-tree errors that carries only a message.
 */
package com.briviza.srm4m.android.app.decisiontree.adapter

class DecisionTreeException(message: String): Exception(message)
