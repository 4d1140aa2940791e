/*
 * Shows a free-text question by binding a QuestionNodeViewModel to the text-input layout, passing
 * it as the binding's selectionViewModel variable. All input handling lives in the layout and
 * model; the fragment only inflates, binds and sets up keyboard dismissal.
 */
package com.briviza.srm4m.android.app.decisiontree.fragments

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.briviza.srm4m.android.R.id as ViewIds
import com.briviza.srm4m.android.binding.AbstractSelectionBinding
import com.briviza.srm4m.android.utils.KeyboardUtils
import com.briviza.srm4m.official.frontend_android.R
import com.briviza.srm4m.question.node.QuestionNodeViewModel

/**
 * Free-text question screen, bound to the question node's TextFormModel.
 */
class TextInputFragment : BaseFragment<QuestionNodeViewModel>() {

    /**
     * Lateinit; assign it before the view is created or the binding step throws.
     */
    override lateinit var viewModel: QuestionNodeViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding: AbstractSelectionBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_text_input, container, false)
        binding.selectionViewModel = viewModel

        return binding.root
    }


    override fun onStart() {
        super.onStart()
        // Tapping outside the input field, anywhere on the layout, hides the keyboard the text
        // field opened.
        requireView().findViewById<ConstraintLayout>(ViewIds.fragment_layout)!!
            .setOnClickListener {
                KeyboardUtils().hideKeyboard(activity)
            }
    }

}
