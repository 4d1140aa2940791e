/*
 * Shows the diagnostic result for an SrmRevisionStep. onCreateView binds the model to the result
 * layout as diagnosticViewModel. onViewCreated fills one RecyclerView with four label/value rows:
 * today's date, the two revisions and the task. Unlike the report screen, it does not write the
 * date back into the model or publish anything. onStart hides the keyboard when the background
 * frame is tapped.
 */
package com.briviza.srm4m.android.app.decisiontree.fragments

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.briviza.srm4m.android.R.id as ViewIds
import com.briviza.srm4m.android.app.decisiontree.adapter.DecisionTreeAdapter
import com.briviza.srm4m.android.binding.DiagnosticBinding
import com.briviza.srm4m.android.utils.DateFormatter
import com.briviza.srm4m.android.utils.KeyboardUtils
import com.briviza.srm4m.official.frontend_android.R
import com.briviza.srm4m.question.node.SrmRevisionStep

class ResultFragment : BaseFragment<SrmRevisionStep>() {

    /**
     * Lateinit and read in onCreateView, so it must be assigned before the view is created.
     */
    override lateinit var viewModel: SrmRevisionStep
    /**
     * One-row placeholder until onViewCreated swaps in the real rows.
     */
    private var diagnosticAdapter: DecisionTreeAdapter = DecisionTreeAdapter(listOf(Pair("", "")))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding: DiagnosticBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_result, container, false)
        binding.diagnosticViewModel = viewModel
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val diagnosticRecyclerView = requireView().findViewById<RecyclerView>(ViewIds.diagnosticRecyclerView)!!
        // Without a layout manager the RecyclerView would lay out no rows at all.
        diagnosticRecyclerView.layoutManager = LinearLayoutManager(context)

        // The date is formatted fresh each time the view is created and is only shown, never
        // stored on the model.
        val diagnosticProperties = listOf(
            Pair(resources.getString(R.string.diagnosticDate), DateFormatter().today()),
            Pair(resources.getString(R.string.srmrevision), viewModel.srmRevision.value),
            Pair(resources.getString(R.string.srm4mrevision), viewModel.srm4mRevision.value),
            Pair(resources.getString(R.string.srmTask), viewModel.srmTask.value)
        )
        diagnosticAdapter = DecisionTreeAdapter(diagnosticProperties)
        // Replaces the placeholder adapter; rows appear in list order.
        requireView().findViewById<RecyclerView>(ViewIds.diagnosticRecyclerView)!!.adapter = diagnosticAdapter
    }


    override fun onStart() {
        super.onStart()
        // Set on every start; the new listener replaces the one set before.
        requireView().findViewById<ConstraintLayout>(ViewIds.frame_result)!!
            .setOnClickListener {
                KeyboardUtils().hideKeyboard(activity)
            }
    }
}
