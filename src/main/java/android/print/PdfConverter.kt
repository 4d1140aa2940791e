package android.print

import android.content.Context
import com.itextpdf.text.Document
import com.itextpdf.text.pdf.PdfWriter
import com.itextpdf.tool.xml.XMLWorkerHelper
import java.io.File
import java.io.FileOutputStream
import java.io.StringReader

/**
 * Converts an HTML page (XHTML) into a PDF file, through iText's HTML parsing.
 */
class PdfConverter private constructor() {

    companion object {
        private val instance = PdfConverter()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Writes the PDF of the html into file, then gives the file to the callback, or null when the
     * conversion failed.
     */
    fun convert(context: Context, html: String, file: File, callback: (File?) -> Unit) {
        val pdf = try {
            val document = Document()
            FileOutputStream(file).use { output ->
                val writer = PdfWriter.getInstance(document, output)
                document.open()
                XMLWorkerHelper.getInstance().parseXHtml(writer, document, StringReader(html))
                document.close()
            }
            file
        } catch (e: Exception) {
            null
        }
        callback(pdf)
    }
}
