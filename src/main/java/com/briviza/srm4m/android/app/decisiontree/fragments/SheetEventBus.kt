/*
 * BehaviorSubject replays the latest sheet response to each new subscriber.
 */
package com.briviza.srm4m.android.app.decisiontree.fragments

import io.reactivex.subjects.BehaviorSubject

object SheetEventBus {
    val subject = BehaviorSubject.create<BottomSheetFragment.BottomSheetResponse>()
}
