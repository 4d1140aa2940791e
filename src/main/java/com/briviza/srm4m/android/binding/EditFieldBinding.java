/*
 * Declares the edit field layout's bound views and the bindable ItemText view model.
 * EditFieldBindingImpl fills these fields from its mapped view array and implements setViewModel,
 * which stores the model and schedules a rebind.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briviza.srm4m.model.TextFormModel.ItemText;

/**
 * Holds the edit field layout's views and the ItemText view model that the implementation binds to
 * them.
 */
public abstract class EditFieldBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView errorView;
    @NonNull
    public final EditText input;
    @NonNull
    public final TextView helperView;
    @NonNull
    public final TextView valueView;
    /**
     * Written by the subclass's setViewModel and read back by getViewModel and by executeBindings.
     */
    @Bindable
    protected ItemText mViewModel;

    /**
     * root1 is stored as the root field and is separate from the root view handed to
     * ViewDataBinding; EditFieldBindingImpl passes the view mapped for R.id.constraintLayout.
     */
    protected EditFieldBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, ConstraintLayout root1, TextView titleView, TextView errorView, EditText input, TextView helperView, TextView valueView) {
        super(bindingComponent, root, localFieldCount);
        this.root = root1;
        this.titleView = titleView;
        this.errorView = errorView;
        this.input = input;
        this.helperView = helperView;
        this.valueView = valueView;
    }

    public abstract void setViewModel(@Nullable ItemText viewModel);
    @Nullable
    public ItemText getViewModel() {
        return mViewModel;
    }
}
