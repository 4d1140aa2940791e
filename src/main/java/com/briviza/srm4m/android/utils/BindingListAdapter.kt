package com.briviza.srm4m.android.utils

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Class that do the binding of the data model to the view.
 * This recycler view adapter uses the [ListAdapter] to manage efficiently the recycler view change of items.
 * @property T the item class used in the recycler view
 * @param diffCallback defines how two items are compared.
 */
abstract class BindingListAdapter  <T>(diffCallback: DiffUtil.ItemCallback<T>): ListAdapter<T, RecyclerView.ViewHolder>(diffCallback){
    open fun createBindingViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<T>{
        val binding = DataBindingUtil
                .inflate<ViewDataBinding>(LayoutInflater.from(parent.context), viewType, parent, false)
        return BindingViewHolder(binding)
    }

    open fun bindViewHolder(holder: BindingViewHolder<T>, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Binding that links the item with the view
     * @property T the item class used in the recycler view
     * @param binding the data binding of the item view
     */
    class BindingViewHolder<T>(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Executes data binding.
         * @param item data to be injected to the item model
         */
        fun bind(item: T) {
            // 1 is the id of the item variable in the generated bindings
            binding.setVariable(1, item)
            // Binds now rather than on the next frame, so a recycled view never shows the previous
            // item's data.
            binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createBindingViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Unchecked cast: every holder must come from createBindingViewHolder.
        bindViewHolder(holder as BindingViewHolder<T>, position)
    }
}
