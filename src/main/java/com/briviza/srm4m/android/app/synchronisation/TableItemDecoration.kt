/*
 * A RecyclerView decoration that adds a fixed gap below each row and paints a band behind the rows
 * at even adapter positions.
 */
package com.briviza.srm4m.android.app.synchronisation

import android.graphics.Canvas
import android.graphics.Paint
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView

/**
 * Draws the rows of a table: every other row on the given colour, with the given space between
 * rows.
 */
class TableItemDecoration(@ColorRes private val color: Int, private val space: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint()

    override fun getItemOffsets(outRect: android.graphics.Rect, view: android.view.View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the bottom offset is set, so the gap follows every row, the last one included.
        outRect.bottom = space
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The colour resource is resolved on each draw, from the list's context.
        paint.color = ContextCompat.getColor(parent.context, color)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Parity comes from the adapter position, not the child index, so a band stays with
            // its row while scrolling; a child with no position gives -1 and is not painted.
            if (parent.getChildAdapterPosition(child) % 2 == 0) {
                canvas.drawRect(child.left.toFloat(), child.top.toFloat(), child.right.toFloat(), child.bottom.toFloat(), paint)
            }
        }
    }
}
