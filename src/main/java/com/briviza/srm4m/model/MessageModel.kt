/*
 * Extends the value form model with an observable, nullable icon, a title and a subtitle.
 */
package com.briviza.srm4m.model

import com.briviza.srm4m.core.external.models.Msn

interface MessageModel : ValueModel {
    val icon: ObservableValue<Msn?>
    val title: ObservableValue<String>
    val subtitle: ObservableValue<String>
}
