/*
 * Shows a list of string pairs as table rows, putting the first string of each pair in the
 * property view and the second in the value view, and tints every even row with tableBlue.
 */
package com.briviza.srm4m.android.app.decisiontree.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.briviza.srm4m.android.R.id as ViewIds
import com.briviza.srm4m.official.frontend_android.R

class DecisionTreeAdapter(private val properties: List<Pair<String, String>>) : RecyclerView.Adapter<DecisionTreeAdapter.PropertyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)= PropertyViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_info_aircraft, parent, false))

    override fun getItemCount() = properties.size

    override fun onBindViewHolder(holder: PropertyViewHolder, position: Int) {

        val property = holder.itemView.findViewById<TextView>(ViewIds.property)!!
        property.text = properties[position].first

        val value = holder.itemView.findViewById<TextView>(ViewIds.value)!!
        value.text = properties[position].second
        // Even positions (0, 2, 4…) get the tint and odd ones clear it. The else branch is needed
        // because a recycled holder may still carry the tint from an even position it showed
        // before.
        if (position % 2 == 0) {
            holder.itemView.findViewById<TextView>(ViewIds.property)!!.setBackgroundColor(holder.itemView.context.resources.getColor(R.color.tableBlue))
            holder.itemView.findViewById<TextView>(ViewIds.value)!!.setBackgroundColor(holder.itemView.context.resources.getColor(R.color.tableBlue))
        } else {
            holder.itemView.findViewById<TextView>(ViewIds.property)!!.background = null
            holder.itemView.findViewById<TextView>(ViewIds.value)!!.background = null
        }

    }

    /**
     * Holds no view references, so each bind looks the views up again through itemView.
     */
    class PropertyViewHolder(view: View) : RecyclerView.ViewHolder(view) {}
}
