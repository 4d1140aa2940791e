/*
 * Shows a titled model on the error layout through data binding. The model arrives through bind
 * and must be set before onCreateView, since reading the lateinit viewModel earlier throws; the
 * binding holds that one model for the life of the view.
 */
package com.briviza.srm4m.android.app.decisiontree.fragments

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.briviza.srm4m.android.binding.FragmentErrorBinding
import com.briviza.srm4m.model.TitledModel
import com.briviza.srm4m.official.frontend_android.R

class ErrorFragment() : BaseFragment<TitledModel>() {

    override lateinit var viewModel: TitledModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding : FragmentErrorBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_error, container, false)

        binding.model = viewModel

        return binding.root
    }
}
