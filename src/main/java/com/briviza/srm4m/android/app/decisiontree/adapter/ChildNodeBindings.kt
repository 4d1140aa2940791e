/*
 * Binding adapter for the note_entries attribute: it gives the RecyclerView a NoteAdapter over the
 * note contents and turns its nested scrolling off.
 */
package com.briviza.srm4m.android.app.decisiontree.adapter

import android.databinding.BindingAdapter
import android.support.v7.widget.RecyclerView
import com.briviza.srm4m.model.Note

@BindingAdapter("note_entries")
fun childNodeAdapter(recyclerView: RecyclerView, entries: List<Note.NoteContent>) {
    recyclerView.isNestedScrollingEnabled = false
    recyclerView.adapter = NoteAdapter(entries)
}
