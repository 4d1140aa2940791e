package com.briviza.srm4m.android.utils

import android.os.SystemClock
import android.view.View

import java.util.WeakHashMap

/**
 * A click listener that is protected against double clicks.
 * Clicks within a cooldown of [minimumInterval] are discarded
 * and only the first click is processed.
 */
abstract class DebouncedClickListener(private val minimumInterval: Long) : View.OnClickListener {
    /**
     * Weak keys let views be garbage collected. Cooldowns are tracked per view, so one listener
     * can serve several views.
     */
    private val lastClickTimes: MutableMap<View, Long> = WeakHashMap()
    abstract fun onDebouncedClick(clickedView: View)
    override fun onClick(clickedView: View) {
        val previousClicked = lastClickTimes[clickedView]
        // uptimeMillis is monotonic, so wall-clock changes cannot skip or extend a cooldown.
        val currentClick = SystemClock.uptimeMillis()
        // Discarded clicks also reset the timestamp. With an interval of 500, clicks at 0, 400 and
        // 800 fire only the first, since 800 - 400 = 400.
        lastClickTimes[clickedView] = currentClick
        if (previousClicked == null || currentClick - previousClicked > minimumInterval) {
            onDebouncedClick(clickedView)
        }
    }
}
