/*
 * Shows form fields as a summary list whose row layout depends on each field's type.
 * getItemViewType turns the type into a view-type code, onCreateViewHolder inflates the binding
 * layout for that code, and onBindViewHolder hands the field to the binding and then restyles
 * views by hand. Subtitles and rows share the item_summary layout, so every bind resets the font,
 * padding, text colour and icon instead of relying on what the recycled view held. A field's
 * highlight value drives red text, the cancel icon and the result flag colours, and subtitles and
 * rows also look at the next entry.
 */
package com.briviza.srm4m.android.app.decisiontree.adapter

import android.databinding.DataBindingUtil
import android.graphics.Typeface
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.briviza.srm4m.android.R.id as ViewIds
import com.briviza.srm4m.android.binding.ImageCardLayoutBinding
import com.briviza.srm4m.android.binding.LabelBinding
import com.briviza.srm4m.android.binding.StatusBinding
import com.briviza.srm4m.model.FormModel.FormElementType
import com.briviza.srm4m.model.FormModel.FormField
import com.briviza.srm4m.official.frontend_android.R

class SummaryAdapter(private val entries: List<FormField>) : RecyclerView.Adapter <RecyclerView.ViewHolder>(){

    /**
     * View-type codes returned by getItemViewType; TYPE_NONE has no layout of its own.
     */
    companion object {
        private val TYPE_ROW = 3
        private val TYPE_SUBTITLE = 2
        private val TYPE_TITLE = 1
        private val TYPE_RESULT = 5
        private val TYPE_NONE = 4
    }

    /**
     * Serves both Subtitle and Row entries, which share one layout.
     */
    class SummaryViewHolder(val binding: ImageCardLayoutBinding) : RecyclerView.ViewHolder(binding.root) {
        // the text colour of the layout, given back to a recycled row that is not highlighted
        val defaultTextColors = binding.root.findViewById<TextView>(ViewIds.item_summary)!!.textColors
    }
    class TitleViewHolder(val binding: LabelBinding) : RecyclerView.ViewHolder(binding.root)
    class ResultViewHolder(val binding: StatusBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Reads the type's current value on each call. Any type other than the four listed, such as
     * ForEachLoop, maps to TYPE_NONE.
     */
    override fun getItemViewType(position: Int): Int {
        return when (entries[position].type.value) {
            FormElementType.Title -> TYPE_TITLE
            FormElementType.Subtitle -> TYPE_SUBTITLE
            FormElementType.Row -> TYPE_ROW
            FormElementType.Result -> TYPE_RESULT
            else -> TYPE_NONE
        }
    }
    /**
     * TYPE_NONE falls to the else branch and throws. The list given to the adapter must therefore
     * hold only Title, Subtitle, Row and Result entries.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TITLE ->  TitleViewHolder(DataBindingUtil.inflate (
                    LayoutInflater.from(parent.context), R.layout.item_title, parent,false))
            TYPE_SUBTITLE, TYPE_ROW -> SummaryViewHolder(DataBindingUtil.inflate (
                    LayoutInflater.from(parent.context), R.layout.item_summary, parent,false))
            TYPE_RESULT -> ResultViewHolder(DataBindingUtil.inflate (
                    LayoutInflater.from(parent.context), R.layout.item_result_flag, parent,false))
            else -> throw Exception()
        }
    }

    override fun getItemCount() = entries.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if( holder is SummaryViewHolder) {
            // executePendingBindings writes this position's field into the views at once rather
            // than on a later frame, so the row is current before the manual styling and before
            // layout.
            holder.binding.viewModel = entries[position]
            holder.binding.executePendingBindings()
            val itemView = holder.itemView
            when(entries[position].type.value) {
                FormElementType.Subtitle -> {
                    itemView.findViewById<TextView>(ViewIds.item_summary)!!.setTypeface(null, Typeface.BOLD)
                    // Subtitles are indented 40 px on each side and rows 80 px (setPadding takes
                    // pixels), so rows sit deeper than their subtitle.
                    itemView.findViewById<TextView>(ViewIds.item_summary)!!.setPadding(40, 0, 40, 0)
                    // A subtitle turns red when the entry right after it is highlighted. The bound
                    // check stops the last position from reading past the list: with 5 entries, a
                    // subtitle at 4 skips the lookup and keeps the default colour.
                    if(position < itemCount - 1 && (entries[position+1].highlight?.value == true)) {
                        itemView.findViewById<TextView>(ViewIds.item_summary)!!.setTextColor(ContextCompat.getColor(itemView.context, R.color.red))
                    } else {
                        itemView.findViewById<TextView>(ViewIds.item_summary)!!.setTextColor(holder.defaultTextColors)
                    }
                }
                FormElementType.Row -> {
                    itemView.findViewById<TextView>(ViewIds.item_summary)!!.setTypeface(null, Typeface.NORMAL)
                    itemView.findViewById<TextView>(ViewIds.item_summary)!!.setPadding(80, 0, 80, 0)
                    // A highlighted row turns red and shows the cancel icon. The else branch hides
                    // the icon again, since the holder may come from a highlighted row.
                    if(entries[position].highlight?.value == true) {
                        itemView.findViewById<TextView>(ViewIds.item_summary)!!.setTextColor(ContextCompat.getColor(itemView.context, R.color.red))
                        val cancelIcon = itemView.findViewById<ImageView>(ViewIds.cancel)!!
                        cancelIcon.visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<TextView>(ViewIds.item_summary)!!.setTextColor(holder.defaultTextColors)
                        itemView.findViewById<ImageView>(ViewIds.cancel)!!.visibility = View.GONE
                    }
                    updateMarginLine(position, itemView)

                }
            }
        } else if (holder is TitleViewHolder) {
            holder.binding.viewModel = entries[position]
            holder.binding.executePendingBindings()
        } else if (holder is ResultViewHolder) {
            holder.binding.status = entries[position]
            holder.binding.executePendingBindings()
            val itemView = holder.itemView
            // Here highlight has three states. Null, including a missing highlight, gives the
            // disabled border and grey text; true gives the green border and valid colour; false
            // gives the red border and red text.
            val status = entries[position].highlight?.value
            if (status == null) {
                itemView.findViewById<ConstraintLayout>(ViewIds.container_result)!!.background = itemView.context.getDrawable(R.drawable.disable_list_item_border)
                itemView.findViewById<TextView>(ViewIds.result_flag)!!.setTextColor(ContextCompat.getColor(itemView.context, R.color.grey))
            } else if (status == true) {
                itemView.findViewById<ConstraintLayout>(ViewIds.container_result)!!.background = itemView.context.getDrawable(R.drawable.green_flag_border)
                itemView.findViewById<TextView>(ViewIds.result_flag)!!.setTextColor(ContextCompat.getColor(itemView.context, R.color.valid))
            } else if (status == false) {
                itemView.findViewById<ConstraintLayout>(ViewIds.container_result)!!.background = itemView.context.getDrawable(R.drawable.red_flag_border)
                itemView.findViewById<TextView>(ViewIds.result_flag)!!.setTextColor(ContextCompat.getColor(itemView.context, R.color.red))
            }
        }
    }

    /**
     * Shows marginLign when the row is the last item or is followed by a Title or Result. It hides
     * it when a Row, Subtitle or ForEachLoop follows, so the line marks the end of a group. With
     * [Title, Subtitle, Row, Row, Result], the row at 2 hides the line and the row at 3 shows it.
     */
    private fun updateMarginLine(position: Int, view: View) {
        when {
            // The last position is handled first, so the next-entry lookup below never reads past
            // the list.
            position == itemCount - 1 -> view.findViewById<TextView>(ViewIds.marginLign)!!.visibility = View.VISIBLE
            position < itemCount - 1 -> when(entries[position+1].type.value) {
                FormElementType.Title -> view.findViewById<TextView>(ViewIds.marginLign)!!.visibility = View.VISIBLE
                FormElementType.Row -> view.findViewById<TextView>(ViewIds.marginLign)!!.visibility = View.GONE
                FormElementType.Subtitle -> view.findViewById<TextView>(ViewIds.marginLign)!!.visibility = View.GONE
                FormElementType.Result -> view.findViewById<TextView>(ViewIds.marginLign)!!.visibility = View.VISIBLE
                FormElementType.ForEachLoop -> view.findViewById<TextView>(ViewIds.marginLign)!!.visibility = View.GONE
            }
        }
    }
}
