/*
 * Picks whether a search matches by registration or by MSN.
 */
package com.briviza.srm4m.core.sync

enum class SearchMode {
    BY_REGISTRATION, BY_MSN
}
