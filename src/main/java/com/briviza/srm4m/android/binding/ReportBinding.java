/*
 * Binds a MessageModel to the report layout. The model's header text goes to the report title, its
 * rows go to the report list through DecisionTreeBindingAdapter.setSummaryItems, and its enabled
 * flag decides whether the empty-state text is shown. The three observables use registration slots
 * and dirty bits 0 to 2; setViewModel sets bit 3 and invalidateAll sets bit 4. executeBindings
 * swaps out the bits, re-reads and re-registers only the groups whose masks match, and writes only
 * their views.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briviza.srm4m.android.app.decisiontree.adapter.DecisionTreeBindingAdapter;
import com.briviza.srm4m.model.FormModel;
import com.briviza.srm4m.model.MessageModel;
import com.briviza.srm4m.model.ObservableValue;
import com.briviza.srm4m.official.frontend_android.R;

import java.util.List;

public class ReportBinding extends ReportBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Six views with ids but no bindings take slots 4 to 9, after the four tagged views in
        // slots 0 to 3, so mapBindings is asked for 10 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.aircraftInfo_report, 4);
        sViewsWithIds.put(R.id.cardView_msn_report, 5);
        sViewsWithIds.put(R.id.msnReportRecyclerView, 6);
        sViewsWithIds.put(R.id.relative_report, 7);
        sViewsWithIds.put(R.id.cardView_diagnostic_report, 8);
        sViewsWithIds.put(R.id.diagnosticReportRecyclerView, 9);
    }

    // Standard Constructors

    public ReportBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ReportBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 observable slots. Each cast must match the view type at that index in the layout, or
        // construction fails with a ClassCastException.
        super(bindingComponent, root, 3
            , (TextView) bindings[4]
            , (CardView) bindings[5]
            , (CardView) bindings[8]
            , (RecyclerView) bindings[9]
            , (ConstraintLayout) bindings[0]
            , (RecyclerView) bindings[6]
            , (RecyclerView) bindings[3]
            , (RelativeLayout) bindings[7]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
        );
        // Only the four tagged views carry tags to clear; the id-only views in slots 4 to 9 have
        // none.
        this.root.setTag(null);
        this.reportList.setTag(null);
        this.reportTitle.setTag(null);
        this.emptyText.setTag(null);
        setRootTag(root);
        // Schedules a first full pass, so the title, list and empty text get values before any
        // model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 4 alone passes all three group masks (0x19, 0x1a, 0x1c). This replaces the
                // field's all-ones initial value during construction.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any change bit is waiting for executeBindings, which resets the field to 0.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Only variable id 7 is accepted. Any other id returns false and changes nothing.
            if (7 == variableId) {
                setViewModel((MessageModel) variable);
            }
            else {
                variableSet = false;
            }

        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MessageModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 3 belongs to every group mask, so a new model re-reads all three values and
            // moves their registrations.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by registration slot: 0 title, 1 rows, 2 enabled flag. Unknown slots report
        // no change.
        switch (localFieldId) {
            case 0 :
                return onReportTitleChanged((ObservableValue<String>) object, fieldId);
            case 1 :
                return onFieldsChanged((ObservableValue<List<FormModel.FormField>>) object, fieldId);
            case 2 :
                return onEmptyVisibleChanged((ObservableValue<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onReportTitleChanged(ObservableValue<String> ReportTitle, int fieldId) {
        // Only fieldId 0, the data binding id for all properties, marks the title dirty. Any other
        // id returns false and requests no rebind.
        switch (fieldId) {
            case 0:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onFieldsChanged(ObservableValue<List<FormModel.FormField>> Fields, int fieldId) {
        // Bit 1 selects the rows group (mask 0x1a).
        switch (fieldId) {
            case 0:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onEmptyVisibleChanged(ObservableValue<Boolean> EmptyVisible, int fieldId) {
        // Bit 2 selects the empty-text group (mask 0x1c).
        switch (fieldId) {
            case 0:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the pending bits together under the lock, so a change made during this
        // pass schedules a new one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MessageModel viewModel = this.viewModel;
        List<FormModel.FormField> viewModelFieldsGet = null;
        ObservableValue<String> viewModelReportTitle = null;
        int viewModelEmptyVisibleGetSafeUnboxViewVISIBLEViewGONE = 0;
        String viewModelReportTitleGet = null;
        boolean viewModelEmptyVisibleGetSafeUnbox = false;
        ObservableValue<Boolean> viewModelEmptyVisible = null;
        ObservableValue<List<FormModel.FormField>> viewModelFields = null;

        // 0x1f covers bits 0 to 4. When none of them is set, no view is touched.
        if ((dirtyFlags & 0x1fL) != 0) {


            // The title group runs on the title bit, the model bit or full invalidation.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.reportTitle
                        viewModelReportTitle = viewModel.getHeader();
                    }
                    // Slot 0 follows the current header observable. With no model, null is
                    // registered.
                    updateRegistration(0, viewModelReportTitle);


                    if (viewModelReportTitle != null) {
                        // read viewModel.reportTitle.get()
                        viewModelReportTitleGet = viewModelReportTitle.get();
                    }
            }
            // Rows group via slot 1. A missing model or observable leaves the list null.
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.fields
                        viewModelFields = viewModel.getRows();
                    }
                    updateRegistration(1, viewModelFields);


                    if (viewModelFields != null) {
                        // read viewModel.fields.get()
                        viewModelFieldsGet = viewModelFields.get();
                    }
            }
            // Empty-text group via slot 2, fed by the model's isEnabled observable.
            long emptyVisibleDirtyFlags = dirtyFlags & 0x1cL;
            if (emptyVisibleDirtyFlags != 0) {

                    if (viewModel != null) {
                        // read viewModel.emptyVisible
                        viewModelEmptyVisible = viewModel.isEnabled();
                    }
                    updateRegistration(2, viewModelEmptyVisible);


                    // read android.databinding.ViewDataBinding.safeUnbox(viewModel.emptyVisible.get())
                    viewModelEmptyVisibleGetSafeUnbox = ViewDataBinding.safeUnbox(viewModelEmptyVisible != null ? viewModelEmptyVisible.get() : null);
                // safeUnbox turns a missing observable or a null value into false. Bits 6 and 5
                // record the true and false branches for this pass.
                if(emptyVisibleDirtyFlags != 0) {
                    if(viewModelEmptyVisibleGetSafeUnbox) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }

                    // read android.databinding.ViewDataBinding.safeUnbox(viewModel.emptyVisible.get()) ? View.VISIBLE : View.GONE
                    viewModelEmptyVisibleGetSafeUnboxViewVISIBLEViewGONE = ((viewModelEmptyVisibleGetSafeUnbox) ? (View.VISIBLE) : (View.GONE));
            }
        }
        // Views are written only for groups that ran. The summary helper receives the rows,
        // possibly null.
        if ((dirtyFlags & 0x1aL) != 0) {
            DecisionTreeBindingAdapter.setSummaryItems(this.reportList, viewModelFieldsGet);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // Writes the header text, possibly null, to the report title.
            TextViewBindingAdapter.setText(this.reportTitle, viewModelReportTitleGet);
        }
        // true gives VISIBLE; false, or a null value, gives GONE.
        if ((dirtyFlags & 0x1cL) != 0) {
            this.emptyText.setVisibility(viewModelEmptyVisibleGetSafeUnboxViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.reportTitle
        flag 1 (0x2L): viewModel.fields
        flag 2 (0x4L): viewModel.emptyVisible
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
        flag 5 (0x20L): android.databinding.ViewDataBinding.safeUnbox(viewModel.emptyVisible.get()) ? View.VISIBLE : View.GONE
        flag 6 (0x40L): android.databinding.ViewDataBinding.safeUnbox(viewModel.emptyVisible.get()) ? View.VISIBLE : View.GONE
    flag mapping end*/
}
