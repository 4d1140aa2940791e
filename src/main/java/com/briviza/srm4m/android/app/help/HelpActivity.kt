/*
 * Shows a PDF in a full-screen viewer. It takes a path and a caller file name from the launching
 * intent and resolves the path against the app's internal files directory. A missing file is
 * logged as a warning, but the viewer is still asked to load it.
 */
package com.briviza.srm4m.android.app.help

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.briviza.srm4m.log.message.WarningLog
import com.briviza.srm4m.core.sync.logging.Logger
import com.briviza.srm4m.text.extractFileName
import com.briviza.srm4m.official.frontend_android.R
import java.io.File
import kotlinx.android.synthetic.main.activity_help.*
import org.koin.android.ext.android.inject

class HelpActivity : AppCompatActivity() {

    private val logger by inject<Logger>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        val pdfUri = intent.getSerializableExtra("pdfUri").toString()
        val callingFileName = intent.getSerializableExtra("pdfCallingFileName").toString()

        if (pdfUri.isNotEmpty()) {

            // This check only records the problem for the caller named in the intent; loading
            // below goes ahead either way.
            if(!File(filesDir, pdfUri).exists()) {
                logger.warn(WarningLog.FACTORY.fileNotFoundAt004(pdfUri.extractFileName(), callingFileName))
            }

            pdf_view
                    .fromFile(File(filesDir, pdfUri)).enableSwipe(true).load()
        }
    }

    /**
     * The View parameter gives this the signature of a click handler; it runs the standard back
     * action.
     */
    fun onBackPressed(view: View) {
        super.onBackPressed()
    }
}
