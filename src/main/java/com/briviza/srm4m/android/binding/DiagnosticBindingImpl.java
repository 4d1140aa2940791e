/*
 * Keeps the diagnostic layout in step with a ValueModel: its rows list feeds the decision-tree
 * RecyclerView, and its enabled flag shows or hides the result text. Setters and observable
 * callbacks only OR bits into the shared dirtyFlags field under a lock and request a rebind.
 * executeBindings later takes and clears those bits and re-reads only the model parts whose bits
 * are set. It then re-registers listeners on the observables it read and pushes the values to the
 * views.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.briviza.srm4m.android.app.decisiontree.adapter.DecisionTreeBindingAdapter;
import com.briviza.srm4m.model.FormModel;
import com.briviza.srm4m.model.ObservableValue;
import com.briviza.srm4m.model.ValueModel;
import com.briviza.srm4m.official.frontend_android.R;

import java.util.List;

public class DiagnosticBindingImpl extends DiagnosticBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have ids but no binding expression; mapBindings puts each one at the paired
        // index of its result array, after the tagged views at indices 0 to 2.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.relative_result, 3);
        sViewsWithIds.put(R.id.cardView_diagnostic, 4);
        sViewsWithIds.put(R.id.diagnosticRecyclerView, 5);
    }

    public DiagnosticBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and returns an array of six views, indexed as the
        // private constructor casts them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private DiagnosticBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observable slots: 0 for the rows observable and 1 for the flag observable, matching
        // the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (android.support.v7.widget.CardView) bindings[4]
            , (android.support.v7.widget.RecyclerView) bindings[5]
            , (android.support.constraint.ConstraintLayout) bindings[0]
            , (android.support.v7.widget.RecyclerView) bindings[2]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the tags that mapBindings read to locate these three views.
        this.rootLayout.setTag(null);
        this.decisionTreeRecyclerView.setTag(null);
        this.resultText.setTag(null);
        setRootTag(root);
        // Forces the first executeBindings pass to read and apply every value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, but 0x8 lies in both the 0xd and 0xe masks, so every
                // view is refreshed and any bits set earlier are covered.
                dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 7 is handled; any other id returns false, telling the caller that this
        // layout has no such variable.
        if (7 == variableId) {
            setDiagnosticViewModel((ValueModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDiagnosticViewModel(@Nullable ValueModel DiagnosticViewModel) {
        this.diagnosticViewModel = DiagnosticViewModel;
        synchronized(this) {
            // 0x4 lies in both the 0xd and 0xe masks, so a new model refreshes both the rows and
            // the result-text visibility.
            dirtyFlags |= 0x4L;
        }
        // Uses the same id 7 that setVariable accepts.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number passed to updateRegistration in executeBindings; an
        // unknown slot is ignored and returns false.
        switch (localFieldId) {
            case 0 :
                return onDiagnosticItemsChanged((ObservableValue<List<FormModel.FormField>>) object, fieldId);
            case 1 :
                return onFlagChanged((ObservableValue<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onDiagnosticItemsChanged(ObservableValue<List<FormModel.FormField>> DiagnosticViewModelItems, int fieldId) {
        // Only a whole-value change (field id 0) marks the rows dirty; returning true lets the
        // base class schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onFlagChanged(ObservableValue<java.lang.Boolean> DiagnosticViewModelFlag, int fieldId) {
        // Same rule as for the rows, but sets the flag bit 0x2.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the pending bits under the lock, so a change that arrives during this
        // pass sets fresh bits for the next one.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int diagnosticViewModelFlagVisibilityViewGONEViewVISIBLE = 0;
        ValueModel diagnosticViewModel = this.diagnosticViewModel;
        java.lang.Boolean diagnosticViewModelFlagBoolean = null;
        ObservableValue<List<FormModel.FormField>> diagnosticViewModelItems = null;
        ObservableValue<java.lang.Boolean> diagnosticViewModelFlag = null;
        List<FormModel.FormField> diagnosticViewModelItemsValue = null;
        boolean diagnosticViewModelFlagValue = false;

        if ((dirtyFlags & 0xfL) != 0) {
            // 0xd covers the rows (0x1), a new model (0x4) and a full refresh (0x8).
            if ((dirtyFlags & 0xdL) != 0) {

                if (diagnosticViewModel != null) {
                    // read DiagnosticViewModel.items
                    diagnosticViewModelItems = diagnosticViewModel.getRows();
                }
                // Points slot 0 at the current rows observable; with a null model it receives
                // null, so the previous model's rows stop triggering rebinds.
                updateRegistration(0, diagnosticViewModelItems);


                if (diagnosticViewModelItems != null) {
                    // read DiagnosticViewModel.items.value
                    diagnosticViewModelItemsValue = diagnosticViewModelItems.getValue();
                }
            }
            // 0xe covers the flag (0x2), a new model (0x4) and a full refresh (0x8).
            if ((dirtyFlags & 0xeL) != 0) {

                if (diagnosticViewModel != null) {
                    // read DiagnosticViewModel.flag
                    diagnosticViewModelFlag = diagnosticViewModel.isEnabled();
                }
                // Slot 1 follows the flag observable in the same way slot 0 follows the rows.
                updateRegistration(1, diagnosticViewModelFlag);


                if (diagnosticViewModelFlag != null) {
                    // read DiagnosticViewModel.flag.value
                    diagnosticViewModelFlagBoolean = diagnosticViewModelFlag.getValue();
                }


                // read safeUnbox(DiagnosticViewModel.flag.value)
                diagnosticViewModelFlagValue = ViewDataBinding.safeUnbox(diagnosticViewModelFlagBoolean);
                if((dirtyFlags & 0xeL) != 0) {
                    if(diagnosticViewModelFlagValue) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }


                // read DiagnosticViewModel.flag.value ? View.VISIBLE : View.GONE
                diagnosticViewModelFlagVisibilityViewGONEViewVISIBLE = diagnosticViewModelFlagValue ? android.view.View.VISIBLE : android.view.View.GONE;
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // The list may be null when the model or its rows observable is null; that null is
            // handed to the adapter method as is.
            DecisionTreeBindingAdapter.setSummaryItems(this.decisionTreeRecyclerView, diagnosticViewModelItemsValue);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // Example: a null model, a null flag observable or a null value unboxes to false and
            // gives View.GONE; only a true value shows the text.
            this.resultText.setVisibility(diagnosticViewModelFlagVisibilityViewGONEViewVISIBLE);
        }
    }

    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): diagnosticViewModel.items
        flag 1 (0x2L): diagnosticViewModel.flag
        flag 2 (0x4L): diagnosticViewModel
        flag 3 (0x8L): null
        flag 4 (0x10L): diagnosticViewModel.flag ? View.VISIBLE : View.GONE
        flag 5 (0x20L): diagnosticViewModel.flag ? View.VISIBLE : View.GONE
    flag mapping end*/
}
