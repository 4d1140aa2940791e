/*
 * Binds synchronisation items to a list that uses the item's diff callback, and returns the same
 * row layout resource as view type for every position.
 */
package com.briviza.srm4m.android.app.synchronisation

import com.briviza.srm4m.android.utils.BindingListAdapter
import com.briviza.srm4m.official.frontend_android.R

class SynchronisationAdapter : BindingListAdapter<SynchronisationItem>(diffCallback = SynchronisationItem.diffCallback) {
    override fun getItemViewType(position: Int): Int = R.layout.item_synchronisation
}
