/*
 * Lets layouts bind text_input_entries on a RecyclerView; each binding installs a fresh
 * TextInputAdapter over the given entries.
 */
package com.briviza.srm4m.android.app.decisiontree.adapter

import android.databinding.BindingAdapter
import android.support.v7.widget.RecyclerView
import com.briviza.srm4m.model.TextFormModel.ItemText

@BindingAdapter("text_input_entries")
fun setTextInputEntries(recyclerView: RecyclerView, entries : List<ItemText>) {
    recyclerView.adapter = TextInputAdapter(entries)
}
