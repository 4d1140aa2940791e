// Stand-in for Koin 1.x (org.koin, not served by the registries): starting Koin and injection into
// Android components.
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import org.koin.dsl.module.KoinContext
import org.koin.dsl.module.Module
import org.koin.dsl.module.module

/** Starts Koin: the application itself is given to the definitions as the Context. */
fun startKoin(application: Application, modules: List<Module>) {
    KoinContext.load(listOf(module { single { application } }) + modules)
}

inline fun <reified T : Any> ComponentCallbacks.inject(name: String = ""): Lazy<T> = lazy { KoinContext.get(T::class) }
