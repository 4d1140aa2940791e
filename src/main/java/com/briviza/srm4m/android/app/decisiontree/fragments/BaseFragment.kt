package com.briviza.srm4m.android.app.decisiontree.fragments

import android.support.v4.app.Fragment
import com.briviza.srm4m.model.Stateful

/**
 * T only requires Stateful; nothing in this class reads it.
 */
abstract class BaseFragment<T : Stateful> : Fragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
