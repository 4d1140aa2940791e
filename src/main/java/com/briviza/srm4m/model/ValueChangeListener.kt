/*
 * Receives each ObservableValue change with its source and new value.
 */
package com.briviza.srm4m.model

interface ValueChangeListener<T> {
    fun onValueChanged(source: ObservableValue<T>, value: T)
}
