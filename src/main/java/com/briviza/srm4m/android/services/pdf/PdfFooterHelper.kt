/*
 * Draws a fixed header and footer on every page of an iText PDF as each page ends. onEndPage
 * places the cached launcher logo, the report title and a page counter at the top. At the bottom
 * it puts a justified disclaimer stamped with the current year, plus the diagnostic date and the
 * version. cacheLauncherIcon copies the icon asset into the cache once so Image can load it from a
 * file path.
 */
package com.briviza.srm4m.android.services.pdf

import android.content.Context
import com.briviza.srm4m.official.frontend_android.R
import com.itextpdf.text.BaseColor
import com.itextpdf.text.Document
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.Image
import com.itextpdf.text.Paragraph
import com.itextpdf.text.Phrase
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.ColumnText
import com.itextpdf.text.pdf.PdfPageEventHelper
import com.itextpdf.text.pdf.PdfWriter
import java.io.File
import java.util.Calendar

class PdfFooterHelper (private val context: Context,
                       private val totalPageNumber: Int,
                       private val diagnosticDate: String,
                       private val version: String): PdfPageEventHelper() {
    override fun onEndPage(writer: PdfWriter, document: Document) {
        try {
            // Any failure while loading or adding the logo is swallowed, so the rest of the page
            // still gets drawn.
            val instance = Image.getInstance(cacheLauncherIcon(context).path)
            instance.alignment = Image.LEFT
            instance.setAbsolutePosition(30f, 750f + 25f)
            instance.scaleAbsolute(50f, 50f)
            writer.directContent.addImage(instance, true)
        } catch (e: Throwable) {
            // The logo is left out when it cannot be loaded
        }

        val headerFont = Font().apply { color = BaseColor.GRAY ; size = 9f}

        ColumnText.showTextAligned(
            writer.directContent, Element.ALIGN_CENTER,
            Phrase("SRM for Mechanics Damage Report" , headerFont),
            300f, 800f, 0f
        )
        // The total comes from the constructor, so the counter is only right if the caller knows
        // the page count before writing starts.
        ColumnText.showTextAligned(
            writer.directContent, Element.ALIGN_CENTER,
            Phrase("Page ${document.pageNumber}/${totalPageNumber}", headerFont),
            550f,800f, 0f
        )

        val footerFont = Font().apply { style = Font.ITALIC ;color = BaseColor.GRAY ; size = 7f}
        val centerX = 280f
        val width = 340f
        // llx = 280 - 340/2 = 110, so the disclaimer box spans x 110 to 450 and y 10 to 50.
        val llx = centerX - width/ 2f
        val rect = Rectangle(llx, 10f, llx + width, 50f).apply{ border = Rectangle.NO_BORDER}

        val col = ColumnText(writer.directContent)
        col.setSimpleColumn(rect)
        val disclaimerTemplate = context.resources.getString(R.string.footerDisclaimer)
        // The year is read from the device clock each time a page is drawn.
        val disclaimer = String.format(disclaimerTemplate, Calendar.getInstance().get(Calendar.YEAR))
        col.addElement(Paragraph(disclaimer, footerFont).apply { alignment = Element.ALIGN_JUSTIFIED })
        col.go()
        ColumnText.showTextAligned(
            writer.directContent, Element.ALIGN_LEFT,
            Phrase(diagnosticDate, headerFont),
            30f, 40f, 0f
        )
        ColumnText.showTextAligned(
            writer.directContent, Element.ALIGN_RIGHT,
            Phrase(version, headerFont),
            565f, 40f, 0f
        )
    }
    /**
     * Left empty because all drawing happens when each page ends.
     */
    override fun onStartPage(writer: PdfWriter, document: Document?) {

    }

    fun cacheLauncherIcon(context: Context): File {
        val out = File(context.cacheDir, "ic_launcher.png")
        // The asset is copied only when the file is missing, so later pages reuse the file already
        // in the cache.
        if (!out.exists()) {
            out.outputStream().use { fileOut ->
                context.assets.open("ic_launcher.png").use { input ->
                    input.copyTo(fileOut)
                }
            }
        }
        return out
    }
}
