/*
 * Holds one app-wide subject through which ReportFragment publishes report objects to subscribers.
 */
package com.briviza.srm4m.android.app.decisiontree.fragments

import com.briviza.srm4m.android.services.ReportExporter
import io.reactivex.subjects.PublishSubject

object ReportSubjectHolder {
    val reportSubject: PublishSubject<ReportExporter.ReportObject> = PublishSubject.create()
}
