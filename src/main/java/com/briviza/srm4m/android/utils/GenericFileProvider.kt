/*
 * Subclasses the support-library FileProvider unchanged, adding no behaviour of its own.
 */
package com.briviza.srm4m.android.utils

import android.support.v4.content.FileProvider

class GenericFileProvider: FileProvider()
