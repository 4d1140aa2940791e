// Stand-in for what the Kotlin Android Extensions Gradle plugin generates for the three activities
// that import kotlinx.android.synthetic.main.<layout>.*: each view looked up by its id.
@file:JvmName("SyntheticViews")
package kotlinx.android.synthetic.main.activity_unit

import android.app.Activity
import android.widget.TextView
import com.briviza.srm4m.official.frontend_android.R

val Activity.inch_field: TextView get() = findViewById(R.id.inch_field)!!
val Activity.mm_field: TextView get() = findViewById(R.id.mm_field)!!
