// Stand-in for Koin 1.x (org.koin, not served by the registries): view model definitions.
package org.koin.android.viewmodel.ext.koin

import android.arch.lifecycle.ViewModel
import org.koin.dsl.module.ModuleDefinition

inline fun <reified T : ViewModel> ModuleDefinition.viewModel(name: String = "", noinline definition: () -> T) =
    factory(name, definition)
