package com.briviza.srm4m.model

import io.reactivex.functions.Consumer
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.Serializable

class ObservableValue<T>(value: T) : ObservableModel(), Consumer<T>, Serializable {
    // The subject and the listener belong to this process and are not serialized.
    @Transient
    private val subject = PublishSubject.create<T>()

    var value: T = value
        set(value) {
            // Assigning an equal value notifies nobody: not the listener, the property callbacks,
            // nor subject subscribers. RxJava carries no null, so a null value reaches only the
            // listener and the property callbacks.
            if (value != field) {
                field = value
                listener?.onValueChanged(this, value)
                notifyChanged()
                value?.let { subject.onNext(it) }
            }
        }
    @Transient
    private var listener: ValueChangeListener<T>? = null

    /** A deserialized value starts with a subject of its own and no listener. */
    private fun readResolve(): Any = ObservableValue(value)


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
