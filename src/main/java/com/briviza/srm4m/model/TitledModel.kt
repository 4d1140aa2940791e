/*
 * A stateful model exposing observable title, subtitle, message and hint text.
 */
package com.briviza.srm4m.model

interface TitledModel : Stateful {
    val title: ObservableValue<String>
    val subtitle: ObservableValue<String>
    val message: ObservableValue<String>
    val hint: ObservableValue<String>
}
