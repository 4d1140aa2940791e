package com.briviza.srm4m.model

import android.databinding.Observable
import android.support.annotation.NonNull

open class ObservableModel : Observable {

    // Created lazily on the first registration
    @Transient
    private var callbacks: PropertyCallbackRegistry? = null

    /**
     * A utility method to add the [android.databinding.Observable.OnPropertyChangedCallback]
     * to a registry.
     *
     * @param callback The callback to add.
     */
    override fun addOnPropertyChangedCallback(@NonNull callback: Observable.OnPropertyChangedCallback) {
        // The lazy creation is locked so that two concurrent first registrations share one
        // registry. The registry synchronizes its own add, remove and notify.
        synchronized(this) {
            if (callbacks == null) {
                callbacks = PropertyCallbackRegistry()
            }
        }
        // Never null here, because callbacks is never reset once created.
        callbacks!!.add(callback)
    }

    /**
     * A utility method to remove the [android.databinding.Observable.OnPropertyChangedCallback]
     * from a registry.
     *
     * @param callback The callback to remove.
     */
    override fun removeOnPropertyChangedCallback(@NonNull callback: Observable.OnPropertyChangedCallback) {
        // With no registry nothing was ever registered, so there is nothing to remove.
        synchronized(this) {
            if (callbacks == null) {
                return
            }
        }
        callbacks!!.remove(callback)
    }

    /**
     * Notifies observers that all properties of this instance have changed.
     */
    fun notifyChanged() {
        synchronized(this) {
            if (callbacks == null) {
                return
            }
        }
        // Field id 0 is the data binding convention for "all properties changed".
        callbacks!!.notifyCallbacks(this, 0, null)
    }
}
