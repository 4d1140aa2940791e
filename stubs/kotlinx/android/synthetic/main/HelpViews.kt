// Stand-in for what the Kotlin Android Extensions Gradle plugin generates for activity_help.
@file:JvmName("SyntheticHelpViews")
package kotlinx.android.synthetic.main.activity_help

import android.app.Activity
import com.briviza.srm4m.official.frontend_android.R
import com.github.barteksc.pdfviewer.PDFView

val Activity.pdf_view: PDFView get() = findViewById(R.id.pdf_view)!!
