package com.briviza.srm4m.core.internal

import com.briviza.srm4m.model.MessageModel

/**
 * The report of a diagnosis: its XML text, its file name and the HTML body of its PDF.
 */
class Formatter {

    /**
     * The report as XML: the aircraft, the diagnosis texts and each row of the report.
     */
    fun formatTitle(viewModel: MessageModel): String {
        val msn = viewModel.icon.value
        val rows = viewModel.rows.value.joinToString("") {
            "\n    <row type=\"${it.type.value}\">${escape(it.content.value)}</row>"
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<report>" +
                "\n  <aircraft msn=\"${msn?.msn ?: ""}\" registration=\"${escape(msn?.registration ?: "")}\" " +
                "model=\"${escape(msn?.model ?: "")}\" operator=\"${escape(msn?.msnOperator ?: "")}\"/>" +
                "\n  <title>${escape(viewModel.header.value)}</title>" +
                "\n  <diagnosticDate>${escape(viewModel.caption.value)}</diagnosticDate>" +
                "\n  <srmRevision>${escape(viewModel.description.value)}</srmRevision>" +
                "\n  <srm4mRevision>${escape(viewModel.tooltip.value)}</srm4mRevision>" +
                "\n  <srmTask>${escape(viewModel.placeholder.value)}</srmTask>" +
                "\n  <rows>$rows\n  </rows>\n</report>\n"
    }

    /**
     * The report's file name without extension: registration, MSN and diagnostic date.
     */
    fun formatSubtitle(viewModel: MessageModel): String {
        val msn = viewModel.icon.value
        return "Report_${msn?.registration ?: ""}_${msn?.msn ?: ""}_${viewModel.caption.value}"
    }

    /**
     * The report as an HTML page, the body of its PDF.
     */
    fun formatStatus(viewModel: MessageModel): String {
        val msn = viewModel.icon.value
        val head = listOf(
            "MSN" to (msn?.msn?.toString() ?: ""), "Registration" to (msn?.registration ?: ""),
            "Model" to (msn?.model ?: ""), "Operator" to (msn?.msnOperator ?: ""),
            "Diagnostic date" to viewModel.caption.value, "SRM revision" to viewModel.description.value,
            "SRM4M revision" to viewModel.tooltip.value, "SRM task" to viewModel.placeholder.value
        ).joinToString("") { "<tr><td>${escape(it.first)}</td><td>${escape(it.second)}</td></tr>" }
        val rows = viewModel.rows.value.joinToString("") {
            when (it.type.value.name) {
                "Title" -> "<h2>${escape(it.content.value)}</h2>"
                "Subtitle" -> "<h3>${escape(it.content.value)}</h3>"
                else -> "<p>${escape(it.content.value)}</p>"
            }
        }
        return "<html><head><meta charset=\"UTF-8\"/></head><body><h1>${escape(viewModel.header.value)}</h1>" +
                "<table>$head</table>$rows</body></html>"
    }

    private fun escape(text: String) =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
