/*
 * Declares the label layout's root and label views plus the bindable FormField view model, which
 * LabelBindingImpl shows as the label's text.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.briviza.srm4m.model.FormModel.FormField;

public abstract class LabelBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final TextView label;
    @Bindable
    protected FormField mViewModel;

    /**
     * root1 becomes the root field, separate from the root view given to ViewDataBinding;
     * LabelBindingImpl passes array[0] for it.
     */
    protected LabelBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, ConstraintLayout root1, TextView label) {
        super(bindingComponent, root, localFieldCount);
        this.root = root1;
        this.label = label;
    }

    public abstract void setViewModel(@Nullable FormField viewModel);
    @Nullable
    public FormField getViewModel() {
        return mViewModel;
    }
}
