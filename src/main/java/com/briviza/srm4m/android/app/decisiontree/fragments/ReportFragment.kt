/*
 * Builds the final report screen from a SoftwareInfoStep model and hands its data on to other
 * parts of the app. onCreateView inflates the data-bound layout and attaches the model.
 * onViewCreated then writes the date, platform and version into the model and fills two
 * RecyclerViews with label/value rows. It also pushes those same rows and the model into the
 * shared ReportSubjectHolder subject. onStart makes taps on the background hide the soft keyboard.
 */
package com.briviza.srm4m.android.app.decisiontree.fragments

import android.databinding.DataBindingUtil
import android.graphics.Paint
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.briviza.srm4m.android.R.id as ViewIds
import com.briviza.srm4m.android.app.decisiontree.adapter.DecisionTreeAdapter
import com.briviza.srm4m.android.binding.ReportBaseBinding
import com.briviza.srm4m.android.msn.toSerializableMSN
import com.briviza.srm4m.android.services.ReportExporter
import com.briviza.srm4m.android.utils.DateFormatter
import com.briviza.srm4m.android.utils.KeyboardUtils
import com.briviza.srm4m.official.frontend_android.R
import com.briviza.srm4m.question.node.SoftwareInfoStep
import org.koin.standalone.KoinComponent

class ReportFragment : BaseFragment<SoftwareInfoStep>(), KoinComponent {

    /**
     * Lateinit, so it must be assigned before onCreateView reads it; otherwise that first access
     * throws UninitializedPropertyAccessException.
     */
    override lateinit var viewModel: SoftwareInfoStep
    /**
     * Placeholder one-row adapter, replaced in onViewCreated once the real diagnostic rows are
     * known.
     */
    private var diagnosticAdapter: DecisionTreeAdapter = DecisionTreeAdapter(listOf(Pair("", "")))
    private var msnAdapter: DecisionTreeAdapter = DecisionTreeAdapter(listOf(Pair("", "")))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false because the fragment manager attaches the returned root
        // itself.
        val binding: ReportBaseBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_report, container, false)
        // Layout expressions read the model through this variable, so the date, platform and
        // version written later in onViewCreated also reach the bound views.
        binding.viewModel = viewModel
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Assigning paintFlags replaces every existing flag with the underline flag alone, rather
        // than adding underline to them.
        val titleReport = requireView().findViewById<TextView>(ViewIds.title_report)!!
        titleReport.paintFlags = Paint.UNDERLINE_TEXT_FLAG

        val msnReportRecyclerView = requireView().findViewById<RecyclerView>(ViewIds.msnReportRecyclerView)!!
        // A RecyclerView shows no rows until it has a layout manager, so each list gets a vertical
        // LinearLayoutManager before its adapter is set.
        msnReportRecyclerView.layoutManager = LinearLayoutManager(context)

        val diagnosticReportRecyclerView = requireView().findViewById<RecyclerView>(ViewIds.diagnosticReportRecyclerView)!!
        diagnosticReportRecyclerView.layoutManager = LinearLayoutManager(context)

        // The !! throws if no manufacturer serial number has been stored on the model yet. The
        // converted value supplies the registration, formatted MSN, model and operator fields used
        // for the rows below.
        val serializableMsn = viewModel.manufacturerSerialNumber.value!!.toSerializableMSN()
        // Stored before the diagnostic rows are built, so the date row reads today's date, as do
        // the bound layout and the published model.
        viewModel.diagnosticDate.value = DateFormatter().today()
        viewModel.platform.value = "Android"
        viewModel.version.value = "1.2.13-10213"

        // List order is row order on screen: each pair is a localized label followed by its value.
        val msnProperties = listOf(
            Pair(resources.getString(R.string.flagRegistrationNumber), serializableMsn.registration),
            Pair(resources.getString(R.string.registrationMsn), serializableMsn.formattedMSN),
            Pair(resources.getString(R.string.flagRegistrationModel), serializableMsn.model),
            Pair(resources.getString(R.string.registrationOperator), serializableMsn.operator)
        )
        msnAdapter = DecisionTreeAdapter(msnProperties)
        requireView().findViewById<RecyclerView>(ViewIds.msnReportRecyclerView)!!.adapter = msnAdapter

        // The date row reuses the value stored above instead of asking DateFormatter again, so the
        // screen and the published object show the same date.
        val diagnosticProperties = listOf(
            Pair(resources.getString(R.string.flagDiagnosticDate), viewModel.diagnosticDate.value),
            Pair(resources.getString(R.string.flagSrmrevision), viewModel.srmRevision.value),
            Pair(resources.getString(R.string.flagSrm4mrevision), viewModel.srm4mRevision.value),
            Pair(resources.getString(R.string.flagSrmTask), viewModel.srmTask.value)
        )
        diagnosticAdapter = DecisionTreeAdapter(diagnosticProperties)
        // After the adapter is set, the rows are published through a PublishSubject. It only
        // delivers to observers subscribed at that moment, and each time the view is recreated the
        // rows are built and published again.
        requireView().findViewById<RecyclerView>(ViewIds.diagnosticReportRecyclerView)!!.adapter = diagnosticAdapter

        // Publish the collected report data to the subject's subscribers
        ReportSubjectHolder.reportSubject.onNext(
            ReportExporter.ReportObject(
                msnProperties,
                viewModel,
                diagnosticProperties
            )
        )
    }


    /**
     * Runs after onViewCreated, so requireView() has a view to return. Each start sets a fresh
     * listener that replaces the previous one.
     */
    override fun onStart() {
        super.onStart()
        requireView().findViewById<ConstraintLayout>(ViewIds.frame_report)!!
            .setOnClickListener {
                // Tapping empty space in the frame dismisses the keyboard through the hosting
                // activity.
                KeyboardUtils().hideKeyboard(activity)
            }
    }
}
