package com.briviza.srm4m.core.external.utils

import java.io.File

/**
 * The path of a file or folder named by a relative key, with the platform's separators.
 */
fun String.toFilePath(): String = File(this).path
