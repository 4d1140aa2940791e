package com.briviza.srm4m.android.errors

/**
 * An exception without message or details
 */
class PlainFailure : Exception()
