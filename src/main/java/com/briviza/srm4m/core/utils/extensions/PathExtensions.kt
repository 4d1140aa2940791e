package com.briviza.srm4m.core.utils.extensions

/**
 * A key made safe as a folder name: lower case letters and digits only, so "A330-DEMO-A330NEO"
 * gives "a330demoa330neo".
 */
fun String.toSafePath(): String = this.toLowerCase().filter { it in 'a'..'z' || it in '0'..'9' }
