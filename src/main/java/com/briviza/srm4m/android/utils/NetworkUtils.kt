package com.briviza.srm4m.android.utils

import android.content.Context
import android.net.ConnectivityManager
import android.support.v4.content.ContextCompat

import java.net.InetAddress

/**
 * Utility methods to handle Network connections
 */
object NetworkUtils {

    fun isNetworkAvailable(context: Context): Boolean {

        // Throws if the service is unavailable. A non-null active network does not prove internet
        // access.
        val connectivityManager = ContextCompat.getSystemService(context, ConnectivityManager::class.java)!!
        return connectivityManager.activeNetworkInfo != null
    }

    /**
     * The "srm4m.server" setting (a system property, such as https://localhost:8443) points the
     * scheme and host of [url] at a server on this machine; unset, [url] is kept as it is.
     */
    fun serverUrl(url: String): String =
        System.getProperty("srm4m.server")?.let { url.replaceFirst(Regex("^https://[^/]+"), it) } ?: url

    fun isHostReachable(host: String): Boolean {
        try {
            // May perform a blocking DNS lookup, so avoid calling this on the main thread.
            val ipAddr = InetAddress.getByName(host)
            // any host name that resolves counts as reachable
            return  ipAddr.equals("").not()

        } catch (e: Exception) {
            // Any lookup failure, including an unknown host, reports false.
            return false
        }

    }


}
