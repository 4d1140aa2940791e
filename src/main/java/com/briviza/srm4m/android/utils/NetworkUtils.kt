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
