/*
 * Dispatches data-binding property-change notifications: the shared notifier passes each sender
 * and property id to the callback's onPropertyChanged and ignores the Void argument.
 */
package com.briviza.srm4m.model

import android.databinding.CallbackRegistry
import android.databinding.Observable

class PropertyCallbackRegistry : CallbackRegistry<Observable.OnPropertyChangedCallback, Observable, Void>(
        NOTIFIER
) {

    companion object {
        private val NOTIFIER = object : CallbackRegistry.NotifierCallback<Observable.OnPropertyChangedCallback, Observable, Void>() {
            override fun onNotifyCallback(callback: Observable.OnPropertyChangedCallback, sender: Observable, arg: Int, arg2: Void?) {
                callback.onPropertyChanged(sender, arg)
            }
        }
    }

}
