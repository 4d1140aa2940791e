package com.briviza.srm4m.android.utils

import org.koin.dsl.module.module

/**
 * Koin module for the android specific injected objects.
 * It currently defines none.
 */

val appModule = module { }
