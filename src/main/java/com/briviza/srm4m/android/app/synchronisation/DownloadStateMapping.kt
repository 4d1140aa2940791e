/*
 * Maps a download progress value to true whenever it is negative.
 */
package com.briviza.srm4m.android.app.synchronisation

import io.reactivex.functions.Function

object DownloadStateMapping {
    val NegativeIntMapper = object : Function<Int, Boolean> {
        override fun apply(p: Int) = p < 0
    }

}
