/*
 * Declares the Koin bindings for the Android services layer. Each single is built once, on first
 * request, and then shared. Every get() argument is resolved by type from the bindings loaded into
 * Koin.
 */
package com.briviza.srm4m.android.services

import com.briviza.srm4m.core.sync.EngineListener
import com.briviza.srm4m.core.sync.PackageUpdater
import com.briviza.srm4m.core.sync.ProgramSearcher
import com.briviza.srm4m.core.sync.SrmEngine
import com.briviza.srm4m.core.sync.logging.FileLoader
import com.briviza.srm4m.core.sync.logging.FileReader
import com.briviza.srm4m.core.sync.logging.Logger
import org.koin.dsl.module.module

val servicesModule = module {
    single("") { CookieStore() }
    // The type argument sets the binding key, so a dependent that asks for Logger receives this
    // shared LogFacade.
    single<Logger>("") { LogFacade() }
    single("") { StringHolder() }
    single<FileLoader>("") { LogFileAccess(get()) }
    single("") { PackageUpdater(get(), get(), get()) }
    single<EngineListener>("") { SrmEventBus() }
    // Engine and searcher get a new instance on every request
    factory("") { SrmEngine(get(), get(), get()) }
    factory("") { ProgramSearcher(get(), get()) }
    single<FileReader>("") { Downloader(get(), get(), get()) }
    single<ReportExporter>("") { ReportPdfExporter(get()) }
}
