/*
 * Builds and hands out service objects looked up by their class. getBean first checks the shared
 * store in StoreHolder, so an instance from register or from an earlier singleton build is always
 * returned as is. Otherwise it runs the constructor lambda from the definition table and caches
 * the result only when the definition is a singleton. clear empties that store, so later lookups
 * build singletons again.
 */
package com.briviza.srm4m.beans

import com.briviza.srm4m.expression.parser.ExpressionEvaluator
import com.briviza.srm4m.facade.PackageIndexManager
import com.briviza.srm4m.facade.SrmFacade
import com.briviza.srm4m.invariant.DecisionTreeLoader
import com.briviza.srm4m.invariant.ExecutionEngine
import com.briviza.srm4m.invariant.IndexFileCodec
import com.briviza.srm4m.invariant.InvariantResolver
import com.briviza.srm4m.invariant.ManifestParser
import com.briviza.srm4m.invariant.MsnFileParser
import com.briviza.srm4m.invariant.NavigationState
import com.briviza.srm4m.invariant.PackageFileLoader
import com.briviza.srm4m.invariant.SBListParser
import kotlin.reflect.KClass

object BeanFactory {

    /**
     * Keys are matched by exact KClass, so asking for a supertype of one of these classes finds no
     * definition; NavigationState is the only entry built anew on each lookup.
     */
    private val beanDefinitions: MutableMap<KClass<*>, BeanDefinition> = mutableMapOf(
        SrmFacade::class to BeanDefinition(
            constructor = {
                SrmFacade()
            }
        ),
        PackageIndexManager::class to BeanDefinition(
            constructor = {
                PackageIndexManager()
            }
        ),
        SBListParser::class to BeanDefinition(
            constructor = {
                SBListParser()
            }
        ),
        IndexFileCodec::class to BeanDefinition(
            constructor = {
                IndexFileCodec()
            }
        ),
        InvariantResolver::class to BeanDefinition(
            constructor = {
                InvariantResolver()
            }
        ),
        DecisionTreeLoader::class to BeanDefinition(
            constructor = {
                DecisionTreeLoader()
            }
        ),
        ManifestParser::class to BeanDefinition(
            constructor = {
                ManifestParser()
            }
        ),
        ExecutionEngine::class to BeanDefinition(
            constructor = {
                ExecutionEngine()
            }
        ),
        ExpressionEvaluator::class to BeanDefinition(
            constructor = {
                ExpressionEvaluator()
            }
        ),
        MsnFileParser::class to BeanDefinition(
            constructor = {
                MsnFileParser()
            }
        ),
        PackageFileLoader::class to BeanDefinition(
            constructor = {
                PackageFileLoader()
            }
        ),
        NavigationState::class to BeanDefinition(
            constructor = {
                NavigationState()
            },
            isSingleton = false
        )
    )

    /**
     * Because getBean reads the store before the table, a registered instance wins over any
     * definition, even for NavigationState, and can supply types with no definition at all.
     */
    fun register(interfaceType: KClass<*>, instance: Any) {
        StoreHolder.sharedStore.put(interfaceType, instance)
    }

    fun getBean(objectType: KClass<*>): Any {
        try {
            // singleton already instantiated
            val alreadyInstantiatedBean = StoreHolder.sharedStore.get(objectType)
            if(alreadyInstantiatedBean != null) {
                return alreadyInstantiatedBean
            }

            // bean prototype or singleton desired for the first time
            val beanDefinition = this.beanDefinitions[objectType]
            // This exception is caught just below, so callers see only the generic message.
            if (beanDefinition == null) {
                throw Exception("Missing bean definition for: " + objectType.toString())
            }

            if (beanDefinition.isSingleton) {
                val instance = beanDefinition.constructor()
                StoreHolder.sharedStore.put(objectType, instance)
                return instance
            } else {
                return beanDefinition.constructor()
            }
        } catch (e: Throwable) {
            // Every failure, including a missing definition or a throwing constructor, ends up
            // here, and the original throwable is not kept as the cause.
            throw  Exception("Unable to instanciate: " + objectType.toString())
        }
    }

    /**
     * The reified cast checks the type, so register(SrmFacade::class, "x") followed by
     * getBean<SrmFacade>() throws ClassCastException.
     */
    inline fun <reified T : Any> getBean(): T = getBean(T::class) as T

    /**
     * Allows BeanFactory[SrmFacade::class] as shorthand, still returning Any.
     */
    operator fun get(objectType: KClass<*>): Any = getBean(objectType)

    /**
     * Clears the shared service store
     */
    fun clear() {
        // The definition table is untouched, but registered instances are dropped along with
        // cached singletons.
        StoreHolder.sharedStore.clear()
    }

    /**
     * Definitions are singletons unless isSingleton is set to false.
     */
    data class BeanDefinition(
        val constructor: () -> Any,
        val isSingleton: Boolean = true
    )
}
