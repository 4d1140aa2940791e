/*
 * Data-binding adapters used from layout XML: one gives a RecyclerView a SummaryAdapter over a
 * list of form fields, and the other sets a view group's background from a form element's type.
 */
package com.briviza.srm4m.android.app.decisiontree.adapter

import android.databinding.BindingAdapter
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.briviza.srm4m.model.FormModel.FormElementType
import com.briviza.srm4m.model.FormModel.FormField
import com.briviza.srm4m.official.frontend_android.R

object DecisionTreeBindingAdapter {


    @BindingAdapter("summary_items_entries")
    @JvmStatic
    fun setSummaryItems(recyclerView: RecyclerView, entries: List<FormField>) {
        // A new adapter is built on every call, so each change of the bound list replaces the
        // whole adapter instead of updating it.
        recyclerView.adapter = SummaryAdapter(entries)
    }


    @BindingAdapter("item_type")
    @JvmStatic
    fun setItemTypeBackground(view: ViewGroup, itemType: FormElementType) {
        // Only Subtitle gets tableBlue; Row and every other type share colorBackgroundLight.
        when (itemType) {
            FormElementType.Subtitle -> {
                view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.tableBlue))
            }
            FormElementType.Row -> {
                view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.colorBackgroundLight))
            }
            else -> {
                view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.colorBackgroundLight))
            }
        }
    }
}
