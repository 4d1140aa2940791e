package com.briviza.srm4m.android.app.search.tabs

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Generic array adapter which hides its last item (used as a "hint" default value)
 */
class ItemArrayAdapter<T>(context: Context, layoutId: Int, val items: Array<T>) : ArrayAdapter<T>(context, layoutId, items)
{
    /**
     * Reports one fewer than items holds, so the last item is never listed.
     */
    override fun getCount() = items.size - 1
}
