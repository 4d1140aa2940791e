// Stand-in for Koin 1.x (org.koin, not served by the registries): a view model for an activity,
// kept by the activity's ViewModelStore so that it outlives a configuration change.
package org.koin.android.viewmodel.ext.android

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity
import org.koin.dsl.module.KoinContext

inline fun <reified T : ViewModel> FragmentActivity.viewModel(name: String = ""): Lazy<T> = lazy {
    ViewModelProviders.of(this, object : ViewModelProvider.Factory {
        override fun <V : ViewModel> create(modelClass: Class<V>): V = modelClass.cast(KoinContext.get(T::class))!!
    }).get(T::class.java)
}
