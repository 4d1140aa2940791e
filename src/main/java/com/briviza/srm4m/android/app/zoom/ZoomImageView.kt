package com.briviza.srm4m.android.app.zoom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.PictureDrawable
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.RadioGroup

/**
 * Shows a figure that can be zoomed (pinch), and marked with horizontal or vertical lines (Drawing
 * mode: a tap adds a line at that place of the figure) or unmarked (Remove mode: a tap removes the
 * nearest line). A small copy of the whole figure shows in a corner while zoomed.
 */
class ZoomImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    enum class Mode { Zoom, Drawing, Remove }

    var marksHorizontal = ArrayList<PointF>()
    var marksVertical = ArrayList<PointF>()
    var horizontal = true
    var mode = Mode.Zoom
    private var scale = 1f
    private var smallBitmap: PictureDrawable? = null
    private var radioGroup: RadioGroup? = null
    private val paint = Paint().apply { color = Color.RED; strokeWidth = 3f }
    private val miniMapBackground = Paint().apply { color = Color.WHITE }
    private val scaler = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scale = (scale * detector.scaleFactor).coerceIn(1f, 8f)
            imageMatrix = Matrix().apply { setScale(scale, scale) }
            invalidate()
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    fun isHorizontal() = horizontal

    fun setSmallBitmap(drawable: PictureDrawable) {
        smallBitmap = drawable
    }

    fun setRadioGroup(group: RadioGroup?) {
        radioGroup = group
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // a second finger zooms, whatever the mode: the view goes back to Zoom mode
        if (event.pointerCount > 1 && mode != Mode.Zoom) {
            mode = Mode.Zoom
            radioGroup?.clearCheck()
        }
        if (mode == Mode.Zoom) return scaler.onTouchEvent(event)
        if (event.action != MotionEvent.ACTION_UP) return true
        // the place on the figure, whatever the zoom
        val point = PointF(event.x / scale, event.y / scale)
        val marks = if (horizontal) marksHorizontal else marksVertical
        if (mode == Mode.Drawing) {
            marks += point
        } else {
            (marksHorizontal.map { it to Math.abs(it.y - point.y) } + marksVertical.map { it to Math.abs(it.x - point.x) })
                .minBy { it.second }?.first?.let { marksHorizontal.remove(it) || marksVertical.remove(it) }
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        marksHorizontal.forEach { canvas.drawLine(0f, it.y * scale, width.toFloat(), it.y * scale, paint) }
        marksVertical.forEach { canvas.drawLine(it.x * scale, 0f, it.x * scale, height.toFloat(), paint) }
        smallBitmap?.takeIf { scale > 1f }?.let {
            // the whole figure, a quarter of the view's size, on white over the zoomed one
            canvas.drawRect(0f, 0f, width / 4f, height / 4f, miniMapBackground)
            canvas.drawPicture(it.picture, Rect(0, 0, width / 4, height / 4))
        }
    }
}
