/*
 * Serializable metadata holding the tree format version, read from the format-version key.
 */
package com.briviza.srm4m.decisiontree

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DecisionTreeMetadata(@SerialName("format-version") val version: Int)
