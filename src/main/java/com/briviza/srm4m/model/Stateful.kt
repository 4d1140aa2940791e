/*
 * A common contract for models that validate themselves, expose an observable count, visibility,
 * validity and note, and hand themselves to success or failure callbacks.
 */
package com.briviza.srm4m.model

interface Stateful {
    fun validate(force: Boolean = false)

    val onSuccess: (Stateful) -> Unit
    val onFailure: (Stateful) -> Unit

    val count: ObservableValue<Int>
    val isVisible: ObservableValue<Boolean>
    val isValid: ObservableValue<Boolean>
    val note: ObservableValue<Note>

    fun runOnSuccess() {
        onSuccess(this)
    }

    fun runOnFailure() {
        onFailure(this)
    }
}
