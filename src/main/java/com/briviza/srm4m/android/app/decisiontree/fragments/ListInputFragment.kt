/*
 * Shows a selection step on the list layout through data binding, with the step supplied by bind
 * before the view is created. Taps on the list background hide the soft keyboard, and becoming the
 * visible page locks the activity to portrait.
 */
package com.briviza.srm4m.android.app.decisiontree.fragments

import android.content.pm.ActivityInfo
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.briviza.srm4m.android.R.id as ViewIds
import com.briviza.srm4m.android.binding.NodeListBaseBinding
import com.briviza.srm4m.android.utils.KeyboardUtils
import com.briviza.srm4m.question.node.SelectionStep
import com.briviza.srm4m.official.frontend_android.R

class ListInputFragment() : BaseFragment<SelectionStep>() {

    /**
     * Must be set before onCreateView.
     */
    override lateinit var viewModel: SelectionStep

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding : NodeListBaseBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_list_input, container, false)

        binding.viewModel = viewModel

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Only taps that reach the layout itself land here; children that handle their own clicks
        // do not hide the keyboard.
        requireView().findViewById<ConstraintLayout>(ViewIds.layoutList)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                KeyboardUtils().hideKeyboard(activity)
            }
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only the visible case changes orientation; becoming hidden leaves the requested
        // orientation as it is.
        if (isVisibleToUser) {
            activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
    }
}
