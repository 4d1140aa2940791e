/*
 * Shows the content text of a FormField view model in the label view and keeps it current. The
 * content observable is watched in slot 0. Its changes, a new view model or invalidateAll set
 * dirty bits 0x1, 0x2 or 0x4 under a lock, after which executeBindings clears them and rewrites
 * the label text.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.briviza.srm4m.model.ObservableValue;
import com.briviza.srm4m.model.FormModel.FormField;

public class LabelBindingImpl extends LabelBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    private long mDirtyFlags;

    public LabelBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // Both views, indices 0 and 1, are found by binding tags, since no ids are mapped and no
        // layouts are included.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, LabelBindingImpl.sIncludes, LabelBindingImpl.sViewsWithIds));
    }

    private LabelBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] array) {
        super(bindingComponent, root, 1, (ConstraintLayout) array[0], (TextView) array[1]);
        // Replaced with 0x4 by invalidateAll below.
        this.mDirtyFlags = -1L;
        this.root.setTag(null);
        this.label.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 7 is the view model id, the same property id setViewModel notifies.
        if (7 == variableId) {
            this.setViewModel((FormField) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable final FormField viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 0x2;
        }
        this.notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object fieldChangeRegistry, final int fieldId) {
        // Slot 0 is the content observable registered in executeBindings. Only fieldId 0 sets bit
        // 0x1 and returns true to request a rebind.
        switch (localFieldId) {
            case 0: {
                return this.onLabelChanged((ObservableValue<String>) fieldChangeRegistry, fieldId);
            }
            default: {
                return false;
            }
        }
    }

    private boolean onLabelChanged(final ObservableValue<String> label, final int n) {
        if (n == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long mDirtyFlags;
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final FormField viewModel = this.mViewModel;
        // 0x7 covers all three bits, so any change, including a new model, rereads the content and
        // rewrites the label. A null model or content gives null text.
        final long n = (mDirtyFlags & 0x7L);
        String value = null;
        if (n != 0L) {
            ObservableValue<String> observableValue;
            if (viewModel != null) {
                observableValue = viewModel.getContent();
            } else {
                observableValue = null;
            }
            // Moves slot 0's listener to the current model's content observable.
            this.updateRegistration(0, observableValue);
            if (observableValue != null) {
                value = observableValue.getValue();
            }
        }
        if (n != 0L) {
            TextViewBindingAdapter.setText(this.label, value);
        }
    }

}
