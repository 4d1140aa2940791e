/*
 * Concrete binding for the unit screen. The public constructor finds the three views by id through
 * mapBindings. A new view model, like invalidateAll, marks the binding dirty and asks for a
 * rebind. executeBindings then attaches click listeners that push true into the model's subjects.
 * A single boolean serves as the dirty state, since any change rebinds everything.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briviza.srm4m.android.app.unitscreen.UnitViewModel;
import com.briviza.srm4m.official.frontend_android.R;

/**
 * Each click of a unit or of next goes to the matching subject of the view model.
 */
public class ActivityUnitBindingImpl extends ActivityUnitBinding {
    /**
     * True from invalidateAll until executeBindings runs; hasPendingBindings reports it.
     */
    private boolean dirty;
    /**
     * Maps view ids to slots of the array that mapBindings returns; slots 1 to 3 match the casts
     * in the private constructor.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.inch_field, 1);
        sViewsWithIds.put(R.id.mm_field, 2);
        sViewsWithIds.put(R.id.next_button, 3);
    }

    public ActivityUnitBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the array size, one more than the highest slot used.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private ActivityUnitBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable slots: nothing is observed, so onFieldChange returns false.
        super(bindingComponent, root, 0, (TextView) bindings[1], (TextView) bindings[2], (Button) bindings[3]);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable UnitViewModel viewModel) {
        mViewModel = viewModel;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 7 is this binding's id for the view model variable; any other id returns false, telling
        // the caller it was not set.
        if (variableId == 7) {
            setViewModel((UnitViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        final UnitViewModel viewModel = mViewModel;
        // With no model the pass stops and leaves the views as they were.
        if (viewModel == null) {
            return;
        }
        // The lambdas capture this model, so each pass points the listeners at the current model.
        inchField.setOnClickListener(v -> viewModel.getInchesSelected().onNext(true));
        mmField.setOnClickListener(v -> viewModel.getMillimetersSelected().onNext(true));
        nextButton.setOnClickListener(v -> viewModel.getNextClicks().onNext(true));
    }
}
