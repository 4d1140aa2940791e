/*
 * Holds the unit screen's state: publish subjects carry button events to UnitActivity, and two
 * Boolean flags, both false at first, mark the chosen unit.
 */
package com.briviza.srm4m.android.app.unitscreen

import android.arch.lifecycle.ViewModel
import com.briviza.srm4m.model.ObservableValue
import io.reactivex.subjects.PublishSubject

class UnitViewModel : ViewModel() {

    val inchesSelected = PublishSubject.create<Boolean>()
    val millimetersSelected = PublishSubject.create<Boolean>()
    val inchesState: ObservableValue<Boolean> = ObservableValue(false)
    val millimetersState: ObservableValue<Boolean> = ObservableValue(false)
    val nextClicks = PublishSubject.create<Boolean>()
}
