/*
 * Holds the current decision-tree state as a nullable observable value, initially empty.
 */
package com.briviza.srm4m.android.app.decisiontree

import com.briviza.srm4m.model.ObservableValue
import com.briviza.srm4m.model.Stateful

class DecisionTree {
    val state = ObservableValue<Stateful?>(null)
}
