// Stand-in for what the Kotlin Android Extensions Gradle plugin generates for activity_login.
@file:JvmName("SyntheticLoginViews")
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.webkit.WebView
import com.briviza.srm4m.official.frontend_android.R

val Activity.web_view: WebView get() = findViewById(R.id.web_view)!!
