/*
 * Exports a report as two files in the app's external cache directory. An XML file is written
 * first from ViewFormatter's formatTitle text. A PDF is then made by PdfConverter from
 * formatStatus text and copied page by page through iText with a PdfFooterHelper page event. The
 * completion gets the PDF first and the XML second, and only after the PDF copy finishes. Both
 * names come from formatSubtitle with slashes removed, so reports sharing a subtitle overwrite
 * each other's files.
 */
package com.briviza.srm4m.android.services

import android.content.Context
import android.print.PdfConverter
import com.briviza.srm4m.android.services.ReportExporter.ReportObject
import com.briviza.srm4m.android.services.pdf.PdfFooterHelper
import com.briviza.srm4m.core.sync.ViewFormatter
import com.briviza.srm4m.errors.StorageError
import com.briviza.srm4m.official.frontend_android.R
import com.itextpdf.text.Document
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.PdfWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

open class ReportPdfExporter(
		val context: Context
) : ReportExporter {
	private val pdfConverter: PdfConverter? = PdfConverter.getInstance()

	override fun exportReport(
			reportObject: ReportObject,
			completion: (files: ArrayList<File>) -> Unit
	) {
		// The XML is written first, so its StorageError stops the export before any PDF work
		// starts.
		val xmlFile = createXmlReport(reportObject)
		generatePdf(
				reportObject
		) {
			completion(arrayListOf(it, xmlFile))
		}
	}

	internal open fun generatePdf(
			reportObject: ReportObject,
			completion: (file: File) -> Unit
	) {
		// Dropping "/" keeps the name from pointing into a subdirectory, so "A/B 12" becomes "AB
		// 12.pdf".
		val finalFilename =
				ViewFormatter().formatSubtitle(reportObject.reportViewModel)
						.replace("/", "") + ".pdf"
		// Every conversion writes this same temp.pdf, which is then copied under the final name.
		val pdfCacheFile = File(context.externalCacheDir!!, "temp.pdf")

		val body = ViewFormatter().formatStatus(reportObject.reportViewModel)

		// A null pdfFile or any copy error is rethrown as StorageError inside this callback, and
		// completion is then never called.
		pdfConverter!!.convert(context, body, pdfCacheFile) { pdfFile ->
			if (pdfFile != null) {
				try {
					val cacheFile = File(context.externalCacheDir!!, finalFilename)
					cacheFile.createNewFile()
					// Copying the pages into the final file
					if (cacheFile.exists()) {
						val document = Document()
						val writer = PdfWriter.getInstance(document, FileOutputStream(cacheFile))
						document.open()

						val undercontent = writer.directContent
						val inStream = FileInputStream(pdfFile)
						val pdfReader = PdfReader(inStream)
						val nbPagesInPDF = pdfReader.numberOfPages
						// The footer uses the first "Diagnostic_Date" pair, or an empty string
						// when there is none.
						val loadsString = reportObject.diagnosticValue.firstOrNull { it.first == "Diagnostic_Date" }?.second ?: ""
						val reportId = "${reportObject.reportViewModel.title.value}-${reportObject.reportViewModel.subtitle.value}"
						writer.setPageEvent(PdfFooterHelper(context, nbPagesInPDF, loadsString, reportId))
						// iText page numbers start at 1, and each source page lands on its own
						// output page, shifted up 30 points.
						for (i in 1..nbPagesInPDF) {
							val page = writer.getImportedPage(pdfReader, i)
							document.newPage()

							// add the page to the destination pdf
							undercontent.addTemplate(page, 0f, 30f)
						}
						// Everything is closed before completion, so the caller receives a
						// finished file.
						document.close()
						writer.close()
						pdfReader.close()
						inStream.close()
						completion(cacheFile)
					} else {
						throw StorageError(context.getString(R.string.pdfError))
					}
				} catch (e: Throwable) {
					throw StorageError(context.getString(R.string.pdfError))
				}
			} else {
				throw StorageError(context.getString(R.string.pdfError))
			}
		}
	}

	internal open fun createXmlReport(reportObject: ReportObject): File {
		val filename =
				ViewFormatter().formatSubtitle(reportObject.reportViewModel)
						.replace("/", "") + ".xml"
		val fileContent = ViewFormatter().formatTitle(reportObject.reportViewModel)
		val cacheFile = File(context.externalCacheDir, filename)
		// createNewFile returns false when the file already exists, so the exists check passes in
		// both cases.
		cacheFile.createNewFile()
		if (cacheFile.exists()) {
			try {
				// An existing file with the same name is truncated, so it holds this report alone.
				val outputStream = FileOutputStream(cacheFile)
				outputStream.write(fileContent.toByteArray())
				outputStream.close()
			} catch (e: Throwable) {
				throw StorageError(context.resources.getString(R.string.xmlError))
			}
		} else {
			throw StorageError(context.resources.getString(R.string.xmlError))
		}
		return cacheFile
	}
}
