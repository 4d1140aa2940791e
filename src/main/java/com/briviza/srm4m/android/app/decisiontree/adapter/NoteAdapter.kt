/*
 * Shows a note's mixed content list in a RecyclerView, choosing a layout for each entry.
 * getItemViewType maps each entry's runtime class, and for URI content its format string, to a
 * numeric view type. onCreateViewHolder inflates the data-bound layout for that number.
 * onBindViewHolder matches on the holder's class and casts the entry to the content type that
 * layout expects. These three steps must agree: a view type that maps to the wrong holder would
 * make the cast in onBindViewHolder fail.
 */
package com.briviza.srm4m.android.app.decisiontree.adapter

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.briviza.srm4m.android.binding.FigureItemBinding
import com.briviza.srm4m.android.binding.ImageTextItemBinding
import com.briviza.srm4m.android.binding.ItemTextBinding
import com.briviza.srm4m.android.binding.RelativeItemBinding
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.model.Note
import com.briviza.srm4m.official.frontend_android.R
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class NoteAdapter(private val content: List<Note.NoteContent>): RecyclerView.Adapter<RecyclerView.ViewHolder>(), KoinComponent {
    /**
     * Resolved lazily from Koin on first access, which is the first bind of a figure row.
     */
    private val logger: Logger by inject()

    // View types: 0 text, 10 SVG figure, 20 PDF file reference, 30 error, -1 unsupported
    override fun getItemViewType(position: Int): Int {
        // Compares exact runtime classes, so a subclass of any listed content type is not matched
        // here and falls to -1.
        return when (content[position]::class) {
            Note.NoteContent.TextContent::class -> 0
            Note.NoteContent.UriContent::class -> {
                // The format must equal "SVG" exactly. For example, "svg" or "PNG" gives -1, and
                // the entry is rendered as an empty view.
                when ((content[position] as Note.NoteContent.UriContent).format) {
                    "SVG" -> 10
                    else -> -1
                }
            }
            Note.NoteContent.FormattedUriContent::class -> {
                // Only the exact format "PDF" gets the file-reference layout. Any other format
                // gives -1.
                when ((content[position] as Note.NoteContent.FormattedUriContent).format) {
                    "PDF" -> 20
                    else -> -1
                }
            }
            Note.NoteContent.SimpleTextContent::class -> 30
            else -> -1
        }
    }

    /**
     * An unsupported item (-1) gets an empty view, so it is skipped.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> {
            val binding = DataBindingUtil.inflate<ItemTextBinding>(LayoutInflater.from(parent.context), R.layout.item_note_text, parent, false)
            TextViewHolder(binding)
        }
        10 -> {
            val binding = DataBindingUtil.inflate<FigureItemBinding>(LayoutInflater.from(parent.context), R.layout.item_note_svg_figure, parent, false)
            FigureViewHolder(binding)
        }
        20 -> {
            val binding = DataBindingUtil.inflate<RelativeItemBinding>(LayoutInflater.from(parent.context), R.layout.item_note_file_reference, parent, false)
            FileReferenceViewHolder(binding)
        }
        30 -> {
            val binding = DataBindingUtil.inflate<ImageTextItemBinding>(LayoutInflater.from(parent.context), R.layout.item_note_error, parent, false)
            ErrorViewHolder(binding)
        }
        else -> object : RecyclerView.ViewHolder(View(parent.context)) {}
    }

    override fun getItemCount(): Int = content.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders are matched by exact class. The anonymous empty holder made for -1 matches no
        // branch, so nothing is bound for unsupported entries.
        when (holder::class) {
            TextViewHolder::class -> {
                holder as TextViewHolder
                // Reads the entry through adapterPosition rather than the position argument. The
                // cast holds because this holder's view type came from the same entry's class.
                holder.binding.item = content[holder.adapterPosition] as Note.NoteContent.TextContent
                holder.binding.executePendingBindings()
            }
            FigureViewHolder::class -> {
                holder as FigureViewHolder
                // The injected logger is passed into the figure layout's status variable along
                // with the content.
                holder.binding.note = content[holder.adapterPosition] as Note.NoteContent.UriContent
                holder.binding.status = logger
                holder.binding.executePendingBindings()
            }
            FileReferenceViewHolder::class -> {
                holder as FileReferenceViewHolder
                holder.binding.item = content[holder.adapterPosition] as Note.NoteContent.FormattedUriContent
                holder.binding.executePendingBindings()
            }
            ErrorViewHolder::class -> {
                holder as ErrorViewHolder
                holder.binding.summary = content[holder.adapterPosition] as Note.NoteContent.SimpleTextContent
                holder.binding.executePendingBindings()
            }
        }
    }

    /**
     * Each holder keeps its binding so onBindViewHolder can set layout variables without finding
     * views again.
     */
    class TextViewHolder(val binding: ItemTextBinding): RecyclerView.ViewHolder(binding.root)
    class FigureViewHolder(val binding: FigureItemBinding): RecyclerView.ViewHolder(binding.root)
    class FileReferenceViewHolder(val binding: RelativeItemBinding): RecyclerView.ViewHolder(binding.root)
    class ErrorViewHolder(val binding: ImageTextItemBinding): RecyclerView.ViewHolder(binding.root)
}
