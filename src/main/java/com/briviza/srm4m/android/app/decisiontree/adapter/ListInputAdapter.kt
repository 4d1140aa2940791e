/*
 * Shows ListModel.Item choices in a RecyclerView, with one data-bound item_list_input row per
 * item. Binding a row sets its item and attaches a click listener. A click marks the item selected
 * only while its observable disabled value is false. The listener only ever sets selected to true
 * and never clears it.
 */
package com.briviza.srm4m.android.app.decisiontree.adapter

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.briviza.srm4m.android.binding.ItemListInputBinding
import com.briviza.srm4m.model.ListModel
import com.briviza.srm4m.official.frontend_android.R

class ListInputAdapter(private val items: List<ListModel.Item>): RecyclerView.Adapter<ListInputAdapter.ListInputViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListInputViewHolder {
        val binding = DataBindingUtil.inflate<ItemListInputBinding>(LayoutInflater.from(parent.context), R.layout.item_list_input, parent, false)
        return ListInputViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ListInputViewHolder, position: Int) {
        holder.binding.item = items[position]
        // Applies the new item right away, so a recycled row does not show the previous item for a
        // frame.
        holder.binding.executePendingBindings()

        // A new listener is made on each bind. It reads the holder's item when clicked, so it acts
        // on the current item, not the item the row held when it was first bound.
        holder.binding.root.setOnClickListener(ListInputClickListener(holder))
    }

    private class ListInputClickListener(private val holder: ListInputViewHolder): View.OnClickListener {
        override fun onClick(view: View) {
            // Only an item whose disabled state is known and false can be selected
            if (holder.binding.item?.disabled?.value == false)
                holder.binding.item?.selected?.value = true
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Keeps the binding so each bind can set the item without looking up views.
     */
    class ListInputViewHolder(val binding: ItemListInputBinding): RecyclerView.ViewHolder(binding.root)
}
