/*
 * Registers SearchViewModel with Koin, its three constructor arguments resolved from the
 * container.
 */
package com.briviza.srm4m.android.app.search

import org.koin.android.viewmodel.ext.koin.viewModel
import org.koin.dsl.module.module

val searchModule = module {
    viewModel { SearchViewModel(get(), get(), get()) }
}
