package com.briviza.srm4m.android.app.decisiontree.fragments

import android.support.v4.app.Fragment
import android.view.View
import com.briviza.srm4m.model.Stateful

/**
 * T only requires Stateful; nothing in this class reads it.
 */
abstract class BaseFragment<T : Stateful> : Fragment() {

    abstract var viewModel: T

    /** Gives the fragment the step it shows. */
    fun bind(model: T) {
        viewModel = model
    }
}

/** The fragment's view, which support library 28 has no accessor for. */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
