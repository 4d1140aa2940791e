/*
 * Binding adapters for list input: one gives a RecyclerView a ListInputAdapter, the other styles a
 * row's text and background from its selected and disabled flags.
 */
package com.briviza.srm4m.android.app.decisiontree.adapter

import android.databinding.BindingAdapter
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.briviza.srm4m.model.ListModel
import com.briviza.srm4m.official.frontend_android.R

@BindingAdapter("list_input_entries")
fun listInputAdapter(recyclerView: RecyclerView, entries: List<ListModel.Item>) {
    recyclerView.adapter = ListInputAdapter(entries)
}

@BindingAdapter("list_input_item_selected", "list_input_item_disabled")
fun listInputItem(view: TextView, selected: Boolean, disabled: Boolean) {
    // Disabled takes precedence: with disabled=true and selected=true the row still gets grey text
    // and the disabled border.
    if (disabled) {
        view.setTextColor(ContextCompat.getColor(view.context, R.color.grey))
        view.background = view.context.getDrawable(R.drawable.disable_list_item_border)
    } else if (selected) {
        view.setTextColor(ContextCompat.getColor(view.context, R.color.colorBackgroundLight))
        view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.clearBlue))
    } else {
        view.setTextColor(ContextCompat.getColor(view.context, R.color.clearBlue))
        view.background = view.context.getDrawable(R.drawable.list_item_border)
    }
}
