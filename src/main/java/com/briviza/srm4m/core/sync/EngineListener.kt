/*
 * Callback contract for dispatching titled models or any Stateful model.
 */
package com.briviza.srm4m.core.sync

import com.briviza.srm4m.model.Stateful
import com.briviza.srm4m.model.TitledModel

interface EngineListener {
    fun dispatch(model: TitledModel)
    fun <T: Stateful> dispatch(model: T)
}
