/*
 * Binds a FormField view model to the image card layout. The field's content observable sets the
 * title text, and its type observable picks the backgrounds of the card and its content view
 * through DecisionTreeBindingAdapter. Dirty bits 0x1 content, 0x2 type, 0x4 view model and 0x8
 * full rebind are set under a lock by the setters and change callbacks. executeBindings clears
 * them and updates only the views whose masks match.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briviza.srm4m.android.app.decisiontree.adapter.DecisionTreeBindingAdapter;
import com.briviza.srm4m.model.ObservableValue;
import com.briviza.srm4m.model.FormModel.FormElementType;
import com.briviza.srm4m.model.FormModel.FormField;
import com.briviza.srm4m.official.frontend_android.R;

public class ImageCardLayoutBindingImpl extends ImageCardLayoutBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // cancel and the marginLign view are found by id at indices 4 and 5; indices 0 to 3 are
        // tagged views.
        sViewsWithIds = new SparseIntArray();
        ImageCardLayoutBindingImpl.sViewsWithIds.put(R.id.cancel, 4);
        ImageCardLayoutBindingImpl.sViewsWithIds.put(R.id.marginLign, 5);
    }

    private long mDirtyFlags;

    public ImageCardLayoutBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, ImageCardLayoutBindingImpl.sIncludes, ImageCardLayoutBindingImpl.sViewsWithIds));
    }

    private ImageCardLayoutBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] array) {
        // array[4] becomes cancel and array[5], the marginLign view, becomes subtitle. Two
        // observable slots are reserved.
        super(bindingComponent, root, 2, (ImageView) array[4], (ConstraintLayout) array[0], (CardView) array[1], (ConstraintLayout) array[2], (TextView) array[3], (TextView) array[5]);
        // Replaced with 0x8 by invalidateAll below.
        this.mDirtyFlags = -1L;
        this.container.setTag(null);
        this.card.setTag(null);
        this.content.setTag(null);
        this.title.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 lies in both masks 0xD and 0xE, so the next pass sets the title and both
            // backgrounds.
            this.mDirtyFlags = 8L;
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
        // 7 is the view model variable id, also the property id setViewModel notifies; other ids
        // return false.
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
            // 0x4 lies in both masks, so a new model refreshes the title and backgrounds and moves
            // both registrations to the new model's observables.
            this.mDirtyFlags |= 0x4;
        }
        this.notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object fieldChangeRegistry, final int fieldId) {
        // Slot 0 is the content observable (bit 0x1) and slot 1 the type observable (bit 0x2),
        // matching updateRegistration in executeBindings. Only fieldId 0 sets a bit.
        switch (localFieldId) {
            case 0: {
                return this.onTitleChanged((ObservableValue<String>) fieldChangeRegistry, fieldId);
            }
            case 1: {
                return this.onStateChanged((ObservableValue<FormElementType>) fieldChangeRegistry, fieldId);
            }
            default: {
                return false;
            }
        }
    }

    private boolean onTitleChanged(final ObservableValue<String> title, final int n) {
        if (n == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1;
                return true;
            }
        }
        return false;
    }

    private boolean onStateChanged(final ObservableValue<FormElementType> state, final int n) {
        if (n == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2;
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
            // Snapshot and clear under the lock, so bits set during the pass wait for the next
            // one.
            this.mDirtyFlags = 0L;
        }
        final FormField viewModel = this.mViewModel;
        FormElementType type = null;
        String value2 = null;
        final long n = (mDirtyFlags & 0xFL);
        if (n != 0L) {
            // 0xD is full 0x8 plus model 0x4 plus content 0x1. Example: a content change alone
            // gives 0x1, which passes 0xD but not 0xE, so only the title text is rewritten.
            final long n2 = (mDirtyFlags & 0xDL);
            if (n2 != 0L) {
                ObservableValue<String> observableValue = null;
                if (viewModel != null) {
                    observableValue = viewModel.getContent();
                }
                this.updateRegistration(0, observableValue);
                if (observableValue != null) {
                    value2 = observableValue.getValue();
                }
            }
            if ((mDirtyFlags & 0xEL) != 0x0L) {
                ObservableValue<FormElementType> observableValue2;
                if (viewModel != null) {
                    observableValue2 = viewModel.getType();
                } else {
                    observableValue2 = null;
                }
                // When the type observable or its value is missing, type stays null and is still
                // passed to both background calls below.
                this.updateRegistration(1, observableValue2);
                if (observableValue2 != null) {
                    type = observableValue2.getValue();
                }
            }
        }
        if ((mDirtyFlags & 0xEL) != 0x0L) {
            // The card and its content view get the same type-based background.
            DecisionTreeBindingAdapter.setItemTypeBackground(this.card, type);
            DecisionTreeBindingAdapter.setItemTypeBackground(this.content, type);
        }
        if ((mDirtyFlags & 0xDL) != 0x0L) {
            TextViewBindingAdapter.setText(this.title, value2);
        }
    }
}
