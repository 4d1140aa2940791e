/*
 * Abstract data binding base for the unit screen: it holds the three views taken from the layout
 * and the view model field. setViewModel is left to a subclass, which stores the model and
 * refreshes the views.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briviza.srm4m.android.app.unitscreen.UnitViewModel;

/**
 * Binding of activity_unit: the two units to choose from and the next button.
 */
public abstract class ActivityUnitBinding extends ViewDataBinding {
    @NonNull
    public final TextView inchField;
    @NonNull
    public final TextView mmField;
    @NonNull
    public final Button nextButton;
    /**
     * Null until setViewModel runs; subclasses read it when binding.
     */
    @Nullable
    protected UnitViewModel mViewModel;

    /**
     * localFieldCount goes to ViewDataBinding as the number of observable slots; the view
     * references are final and set only here.
     */
    protected ActivityUnitBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                  TextView inchField, TextView mmField, Button nextButton) {
        super(bindingComponent, root, localFieldCount);
        this.inchField = inchField;
        this.mmField = mmField;
        this.nextButton = nextButton;
    }

    /**
     * The subclass stores the model in mViewModel, which getViewModel returns.
     */
    public abstract void setViewModel(@Nullable UnitViewModel viewModel);

    @Nullable
    public UnitViewModel getViewModel() {
        return mViewModel;
    }
}
