package com.briviza.srm4m.android.utils

import android.support.v7.util.DiffUtil
import com.briviza.srm4m.model.ObservableModel
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * A list that data binding and Rx observers follow: every change notifies the bindings and emits
 * the new list (a new subscriber gets the current list first).
 */
class ObservableData<T> : ObservableModel() {
    private val subject = BehaviorSubject.createDefault<List<T>>(emptyList())

    var list: List<T> = emptyList()
        private set

    val value: List<T>
        get() = list

    val data: List<T>
        get() = list

    val observable: Observable<List<T>>
        get() = subject

    fun setAll(items: List<T>) {
        list = items
        notifyChanged()
        subject.onNext(items)
    }
}

object ListSync {
    /**
     * Merges a new list into the data: an item the callback finds the same as one already there
     * keeps its place and object, and is updated from the new one; the others are added; items
     * absent from the new list are dropped.
     */
    fun <T> sync(data: ObservableData<T>, items: List<T>, callback: DiffUtil.ItemCallback<T>, update: (T, T) -> Unit) {
        data.setAll(items.map { new ->
            data.list.firstOrNull { old -> callback.areItemsTheSame(old, new) }?.also { old -> update(old, new) } ?: new
        })
    }
}

fun <T> ObservableData<T>.syncList(items: List<T>, callback: DiffUtil.ItemCallback<T>, update: (T, T) -> Unit) =
    ListSync.sync(this, items, callback, update)
