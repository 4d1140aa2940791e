/*
 * Turns engine callbacks into Rx streams: each dispatch wraps its argument in an event and emits
 * it on a PublishSubject, so subscribers receive only events sent after they subscribe.
 */
package com.briviza.srm4m.android.services

import com.briviza.srm4m.core.sync.EngineListener
import com.briviza.srm4m.model.Stateful
import com.briviza.srm4m.model.TitledModel
import io.reactivex.subjects.PublishSubject

class SrmEventBus : EngineListener {
    val shouldDisplaySubject = PublishSubject.create<SRMEngineShouldDisplayEvent<Stateful>>()
    val fatalErrorSubject = PublishSubject.create<SRMFatalErrorEvent<TitledModel>>()

    override fun <T: Stateful> dispatch(viewModel: T) = shouldDisplaySubject.onNext(SRMEngineShouldDisplayEvent(viewModel))

    override fun dispatch(e: TitledModel) = fatalErrorSubject.onNext(SRMFatalErrorEvent(e))

    /**
     * The out variance lets an event built for any Stateful subtype be pushed onto the
     * Stateful-typed subject.
     */
    data class SRMEngineShouldDisplayEvent<out T: Stateful>(val viewModel: T)

    data class SRMFatalErrorEvent<out T: TitledModel>(val errorViewModel: T)
}
