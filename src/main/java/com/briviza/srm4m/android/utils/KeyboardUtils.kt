package com.briviza.srm4m.android.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard of an activity.
 */
class KeyboardUtils {
    /** Returns false, so that used as a touch listener it lets the touch go on. */
    fun hideKeyboard(activity: Activity?): Boolean {
        val view = activity?.currentFocus ?: return false
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
        return false
    }
}
