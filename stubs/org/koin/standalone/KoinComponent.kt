// Stand-in for Koin 1.x (org.koin, not served by the registries): injection into plain classes.
package org.koin.standalone

import org.koin.dsl.module.KoinContext

interface KoinComponent

inline fun <reified T : Any> KoinComponent.inject(name: String = ""): Lazy<T> = lazy { KoinContext.get(T::class) }
