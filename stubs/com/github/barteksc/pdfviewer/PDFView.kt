// Stand-in for the barteksc Android PDF viewer (com.github.barteksc:android-pdf-viewer, not served
// by the registries; its renderer is native pdfium): a view that keeps the PDF file it is asked to
// show and, where the platform can, draws its first page with android.graphics.pdf.PdfRenderer.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.AttributeSet
import android.view.View
import java.io.File

class PDFView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var file: File? = null
        private set
    private var page: Bitmap? = null

    fun fromFile(file: File) = Configurator(file)

    inner class Configurator(private val file: File) {
        private var swipe = true

        fun enableSwipe(enable: Boolean) = apply { swipe = enable }

        fun load() {
            this@PDFView.file = file
            page = try {
                val renderer = PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
                val first = renderer.openPage(0)
                Bitmap.createBitmap(first.width, first.height, Bitmap.Config.ARGB_8888).also {
                    it.eraseColor(Color.WHITE)
                    first.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    first.close()
                    renderer.close()
                }
            } catch (e: Exception) {
                null
            }
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        page?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }
}
