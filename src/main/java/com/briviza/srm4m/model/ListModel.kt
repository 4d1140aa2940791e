/*
 * Declares a stateful list with an observable header, footer and items, each item carrying
 * observable text and disabled and selected flags.
 */
package com.briviza.srm4m.model

interface ListModel : Stateful {
    val header: ObservableValue<String>
    val footer: ObservableValue<String>
    val items: ObservableValue<List<ListModel.Item>>

    data class Item(
            val value: ObservableValue<String>,
            val disabled: ObservableValue<Boolean>,
            val selected: ObservableValue<Boolean>
    )
}
