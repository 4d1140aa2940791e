/*
 * Wraps a replaceable list reference: setAll keeps the caller's list object itself, and clear
 * swaps in a new empty list.
 */
package com.briviza.srm4m.container

class ResettableList<T> {

    var items: List<T> = ArrayList<T>()

    fun getAll(): List<T> {
        return items
    }

    fun setAll(list: List<T>) {
        this.items = list
    }

    fun size(): Int {
        return items.size
    }

    fun clear() {
        this.items = ArrayList<T>()
    }
}
