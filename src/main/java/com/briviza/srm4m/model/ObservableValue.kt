package com.briviza.srm4m.model

import io.reactivex.functions.Consumer
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.Serializable

class ObservableValue<T>(value: T) : ObservableModel(), Consumer<T>, Serializable {
    private val subject = PublishSubject.create<T>()

    var value: T = value
        set(value) {
            // Assigning an equal value notifies nobody: not the listener, the property callbacks,
            // nor subject subscribers.
            if (value != field) {
                field = value
                listener?.onValueChanged(this, value)
                notifyChanged()
                subject.onNext(value)
            }
        }
    private var listener: ValueChangeListener<T>? = null


    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setListener(listener: ValueChangeListener<T>){
            this.listener = listener
    }


    override fun accept(newValue: T) {
        value = newValue
    }

    fun get(): T = value

    fun set(newValue: T) {
        value = newValue
    }

    /** The values assigned from now on. */
    fun observe(): Observable<T> = subject

    val observable: Observable<T>
        get() = subject

    companion object
}
