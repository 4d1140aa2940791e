// Stand-in for Koin 1.x (org.koin, not served by the registries): the module DSL the app calls,
// over one container of definitions looked up by type.
package org.koin.dsl.module

import kotlin.reflect.KClass

class BeanDefinition<T : Any>(val type: KClass<*>, val isSingle: Boolean, val definition: () -> T) {
    val types = mutableListOf<KClass<*>>(type)
    var instance: T? = null

    infix fun bind(clazz: KClass<*>): BeanDefinition<T> = apply { types += clazz }

    fun resolve(): T = if (isSingle) instance ?: definition().also { instance = it } else definition()
}

class ModuleDefinition {
    val definitions = mutableListOf<BeanDefinition<*>>()

    /**
     * The name is ignored, so two definitions of one type cannot be told apart, unlike Koin 1.x,
     * which looks named definitions up by their name.
     */
    inline fun <reified T : Any> single(name: String = "", noinline definition: () -> T) =
        BeanDefinition(T::class, true, definition).also { definitions += it }

    inline fun <reified T : Any> factory(name: String = "", noinline definition: () -> T) =
        BeanDefinition(T::class, false, definition).also { definitions += it }

    inline fun <reified T : Any> get(name: String = ""): T = KoinContext.get(T::class)
}

typealias Module = () -> ModuleDefinition

fun module(definition: ModuleDefinition.() -> Unit): Module = { ModuleDefinition().apply(definition) }

/** The definitions of the started modules. */
object KoinContext {
    private val definitions = mutableListOf<BeanDefinition<*>>()

    fun load(modules: List<Module>) {
        definitions.clear()
        modules.forEach { definitions += it().definitions }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(type: KClass<T>): T {
        val found = definitions.lastOrNull { definition -> definition.types.any { it == type } }
            ?: definitions.lastOrNull { definition -> definition.types.any { type.java.isAssignableFrom(it.java) } }
            ?: throw IllegalStateException("No definition found for $type")
        return found.resolve() as T
    }
}
