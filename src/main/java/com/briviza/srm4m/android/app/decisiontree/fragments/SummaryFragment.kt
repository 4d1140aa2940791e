/*
 * Shows a ContentStep summary through data binding alone. The model is attached as
 * summaryViewModel, and the layout draws its rows from it, with no adapter set up here. onStart
 * makes taps on the background frame hide the soft keyboard.
 */
package com.briviza.srm4m.android.app.decisiontree.fragments

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.briviza.srm4m.android.R.id as ViewIds
import com.briviza.srm4m.android.binding.AbstractSummaryBinding
import com.briviza.srm4m.android.utils.KeyboardUtils
import com.briviza.srm4m.official.frontend_android.R
import com.briviza.srm4m.question.node.ContentStep

class SummaryFragment : BaseFragment<ContentStep>() {

    /**
     * Must be assigned before onCreateView runs, because the binding and the log line both read
     * it.
     */
    override lateinit var viewModel: ContentStep

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding: AbstractSummaryBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_summary, container, false)
        binding.summaryViewModel = viewModel
        // Writes the current rows value to the debug log each time the view is created.
        Log.d("ViewModel", viewModel.rows.value.toString())
        return binding.root
    }


    override fun onStart() {
        super.onStart()
        // requireView() works here because onStart follows onCreateView.
        requireView().findViewById<ConstraintLayout>(ViewIds.frame_summary)!!
            .setOnClickListener {
                KeyboardUtils().hideKeyboard(activity)
            }
    }
}
