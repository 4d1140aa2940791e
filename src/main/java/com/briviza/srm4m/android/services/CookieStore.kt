/*
 * Holds one cookie string, possibly null, in an AtomicReference for cross-thread reads and writes.
 */
package com.briviza.srm4m.android.services

import java.util.concurrent.atomic.AtomicReference

class CookieStore {
    private val cookie = AtomicReference<String>()

    fun getCookie(): String? = cookie.get()
    fun setCookie(cookie: String?) = this.cookie.set(cookie)
}
