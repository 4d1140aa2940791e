/*
 * Registers the synchronisation view model with Koin and passes it the injected context.
 */
package com.briviza.srm4m.android.app.synchronisation

import org.koin.android.viewmodel.ext.koin.viewModel
import org.koin.dsl.module.module

val synchronisationModule = module {
    viewModel { SynchronisationViewModel(context = get()) }
}
