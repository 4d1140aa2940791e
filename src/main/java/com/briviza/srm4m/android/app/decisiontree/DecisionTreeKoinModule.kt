/*
 * Registers a single DecisionTree in Koin, so every injection shares one state holder.
 */
package com.briviza.srm4m.android.app.decisiontree

import org.koin.dsl.module.module

val decisionTreeModule = module {
    single { DecisionTree() }
}
