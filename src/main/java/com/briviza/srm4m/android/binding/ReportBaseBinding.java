/*
 * Abstract base of the report layout binding. It keeps the ten views of the report layout as final
 * fields, set once by the constructor, and the MessageModel variable that a subclass's
 * setViewModel stores and getViewModel returns. ReportBinding supplies these views from its
 * bindings array and keeps the bound ones current. Its bindings write only the title, the report
 * list and the empty text; the other views are held here for direct access.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briviza.srm4m.model.MessageModel;

public abstract class ReportBaseBinding extends ViewDataBinding {
    // views
    @NonNull
    public final TextView aircraftInfo;
    @NonNull
    public final CardView msnReportCard;
    @NonNull
    public final CardView diagnosticReportCard;
    @NonNull
    public final RecyclerView diagnosticReportList;
    /**
     * This field is the layout's root ConstraintLayout. It is separate from the root_ View that
     * the constructor passes on to ViewDataBinding.
     */
    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final RecyclerView msnReportList;
    @NonNull
    public final RecyclerView reportList;
    @NonNull
    public final RelativeLayout relativeReport;
    @NonNull
    public final TextView reportTitle;
    @NonNull
    public final TextView emptyText;
    // variables
    @Bindable
    protected MessageModel viewModel;

    /**
     * localFieldCount is the number of observable slots the subclass registers; ReportBinding
     * passes 3. The views arrive in the order ReportBinding unpacks them.
     */
    protected ReportBaseBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
        , TextView aircraftInfo
        , CardView msnReportCard
        , CardView diagnosticReportCard
        , RecyclerView diagnosticReportList
        , ConstraintLayout root
        , RecyclerView msnReportList
        , RecyclerView reportList
        , RelativeLayout relativeReport
        , TextView reportTitle
        , TextView emptyText
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.aircraftInfo = aircraftInfo;
        this.msnReportCard = msnReportCard;
        this.diagnosticReportCard = diagnosticReportCard;
        this.diagnosticReportList = diagnosticReportList;
        this.root = root;
        this.msnReportList = msnReportList;
        this.reportList = reportList;
        this.relativeReport = relativeReport;
        this.reportTitle = reportTitle;
        this.emptyText = emptyText;
    }
    /**
     * ReportBinding implements this by storing the model, setting its model bit and scheduling a
     * rebind.
     */
    public abstract void setViewModel(@Nullable MessageModel ViewModel);
    @Nullable
    public MessageModel getViewModel() {
        return viewModel;
    }

}
