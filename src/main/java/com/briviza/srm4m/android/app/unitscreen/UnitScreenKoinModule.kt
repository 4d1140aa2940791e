/*
 * Provides a fresh UnitViewModel per request, registered under the ViewModel type.
 */
package com.briviza.srm4m.android.app.unitscreen

import android.arch.lifecycle.ViewModel
import org.koin.dsl.module.module

val unitScreenModule = module {
    factory { UnitViewModel() } bind ViewModel::class
}
