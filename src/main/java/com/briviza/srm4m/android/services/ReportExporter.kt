package com.briviza.srm4m.android.services

import com.briviza.srm4m.model.MessageModel
import java.io.File

/**
 * Contract for turning a report model with property and diagnostic pairs into files delivered
 * through a completion callback.
 */
interface ReportExporter {
	data class ReportObject(
			val msnProperties: List<Pair<String, String>>,
			val reportViewModel: MessageModel,
			val diagnosticValue: List<Pair<String, String>>
	)

	fun exportReport(
			reportObject: ReportObject,
			completion: (files: ArrayList<File>) -> Unit
	)
}
