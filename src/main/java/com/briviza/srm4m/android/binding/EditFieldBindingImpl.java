/*
 * Binds an ItemText view model to the edit field layout in both directions. The model's user
 * value, label, placeholder, unit text and error message are pushed into the views, and text typed
 * into the input is written back to the user value. A long of dirty bits links the pieces:
 * setViewModel, invalidateAll and the per-observable change callbacks set bits under a lock,
 * requestRebind schedules a pass, and executeBindings takes and clears the bits. It then rereads
 * only the affected observables and updates only the views whose masks match.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briviza.srm4m.core.external.models.Sanitizable;
import com.briviza.srm4m.model.ObservableValue;
import com.briviza.srm4m.model.TextFormModel.ItemText;
import com.briviza.srm4m.official.frontend_android.R;

public class EditFieldBindingImpl extends EditFieldBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // These two views are found by id rather than by binding tag and land at indices 5 and 6
        // of the array mapBindings fills; indices 0 to 4 are tagged views.
        sViewsWithIds = new SparseIntArray();
        EditFieldBindingImpl.sViewsWithIds.put(R.id.constraintLayout, 5);
        EditFieldBindingImpl.sViewsWithIds.put(R.id.equals, 6);
    }

    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * Installed as the input's text watcher by executeBindings, but only on a full rebind (bit
     * 0x40).
     */
    private InverseBindingListener inputListener;
    /**
     * Pending-update bits: 0x1 user value, 0x2 label, 0x4 placeholder, 0x8 unit, 0x10 error
     * message, 0x20 view model replaced, 0x40 full rebind. They are always read and written under
     * synchronized (this).
     */
    private long mDirtyFlags;

    private EditFieldBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] array) {
        // array[5], the R.id.constraintLayout view, becomes root and array[6], the R.id.equals
        // view, becomes titleView. Tagged views 1 to 4 become helperView, input, valueView and
        // errorView, and five observable slots are reserved.
        super(bindingComponent, root, 5, (ConstraintLayout) array[5], (TextView) array[6], (TextView) array[4], (EditText) array[2], (TextView) array[1], (TextView) array[3]);
        // Writes the text typed into the input back to the view model's user value
        this.inputListener = new InverseBindingListener() {
            @Override
            public void onChange() {
                // The typed text is dropped when there is no view model or the model has no user
                // value observable.
                final String string = TextViewBindingAdapter.getTextString(EditFieldBindingImpl.this.input);
                final ItemText mViewModel = EditFieldBindingImpl.this.mViewModel;
                final boolean b2 = mViewModel != null;
                ObservableValue<String> observableValue = null;
                if (b2) {
                    final ObservableValue<String> userValue = mViewModel.getUserValue();
                    if (userValue != null) {
                        observableValue = userValue;
                    }
                    if (observableValue != null) {
                        observableValue.setValue(string);
                    }
                }
            }
        };
        // All ones here, but invalidateAll below replaces it with just the full-rebind bit 0x40.
        this.mDirtyFlags = -1L;
        (this.mboundView0 = (ConstraintLayout) array[0]).setTag(null);
        this.errorView.setTag(null);
        this.input.setTag(null);
        this.helperView.setTag(null);
        this.valueView.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public EditFieldBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // Seven views are mapped: five by binding tag plus the two ids in sViewsWithIds. No
        // included layouts are declared.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, EditFieldBindingImpl.sIncludes, EditFieldBindingImpl.sViewsWithIds));
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 is in every mask executeBindings tests, so the next pass rereads every
            // observable and updates every view. It also installs the text watcher, which only
            // this bit triggers.
            this.mDirtyFlags = 64L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit is set, for example between a change callback and the next
            // executeBindings.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 7 is the only variable id accepted, the same property id setViewModel notifies. Any
        // other id returns false and leaves the binding unchanged.
        if (7 == variableId) {
            this.setViewModel((ItemText) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable final ItemText viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // Bit 0x20 is in masks 0x61, 0x62, 0x64, 0x68 and 0x70. A new model therefore
            // refreshes every bound view and moves every observable registration to it, but the
            // text watcher (0x40 only) is not reinstalled.
            this.mDirtyFlags |= 0x20L;
        }
        this.notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object fieldChangeRegistry, final int fieldId) {
        // Local field ids match the updateRegistration slots in executeBindings: 0 user value, 1
        // label, 2 placeholder, 3 unit, 4 error message. Returning true lets the base class
        // schedule a rebind.
        switch (localFieldId) {
            case 0: {
                return this.onTitleChanged((ObservableValue<String>) fieldChangeRegistry, fieldId);
            }
            case 1: {
                return this.onSubtitleChanged((ObservableValue<String>) fieldChangeRegistry, fieldId);
            }
            case 2: {
                return this.onHintChanged((ObservableValue<String>) fieldChangeRegistry, fieldId);
            }
            case 3: {
                return this.onItemChanged((ObservableValue<Sanitizable>) fieldChangeRegistry, fieldId);
            }
            case 4: {
                return this.onHelperChanged((ObservableValue<String>) fieldChangeRegistry, fieldId);
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Slot 0, the user value observable. Only fieldId 0 sets bit 0x1 and returns true; any other
     * id returns false and requests no rebind.
     */
    private boolean onTitleChanged(final ObservableValue<String> title, final int n) {
        if (n == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 1, the label observable, bit 0x2.
     */
    private boolean onSubtitleChanged(final ObservableValue<String> subtitle, final int n) {
        if (n == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 2, the placeholder observable, bit 0x4.
     */
    private boolean onHintChanged(final ObservableValue<String> hint, final int n) {
        if (n == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x4;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 3, the unit observable, bit 0x8.
     */
    private boolean onItemChanged(final ObservableValue<Sanitizable> item, final int n) {
        if (n == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x8;
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 4, the error message observable, bit 0x10.
     */
    private boolean onHelperChanged(final ObservableValue<String> helper, final int n) {
        if (n == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x10;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long mDirtyFlags;
        synchronized (this) {
            // Snapshot and clear under the lock, so that changes arriving while views are being
            // updated set bits for the next pass instead of being lost.
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final ItemText mViewModel = this.mViewModel;
        String userValue;
        String label;
        String placeholder;
        String unit;
        String errorMessage;
        int errorVisibility;
        // 0x7F covers every input bit, and every later mask lies inside it. When none is set, all
        // values stay null and no view is touched.
        if ((0x7FL & mDirtyFlags) != 0x0L) {
            // 0x61 is user value 0x1 plus view model 0x20 plus full rebind 0x40; the same mask
            // gates the input text update below.
            if ((mDirtyFlags & 0x61L) != 0x0L) {
                ObservableValue<String> observableValue;
                if (mViewModel != null) {
                    observableValue = mViewModel.getUserValue();
                } else {
                    observableValue = null;
                }
                // Moves listener slot 0 to the current model's user value observable, so later
                // changes to it set bit 0x1. A null model passes null.
                this.updateRegistration(0, observableValue);
                if (observableValue != null) {
                    userValue = observableValue.getValue();
                } else {
                    userValue = null;
                }
            } else {
                userValue = null;
            }
            // Mask 0x62; the label value feeds helperView below.
            if ((mDirtyFlags & 0x62L) != 0x0L) {
                ObservableValue<String> observableValue;
                if (mViewModel != null) {
                    observableValue = mViewModel.getLabel();
                } else {
                    observableValue = null;
                }
                this.updateRegistration(1, observableValue);
                if (observableValue != null) {
                    label = observableValue.getValue();
                } else {
                    label = null;
                }
            } else {
                label = null;
            }
            // Mask 0x64; the placeholder becomes the input's hint below.
            if ((mDirtyFlags & 0x64L) != 0x0L) {
                ObservableValue<String> observableValue;
                if (mViewModel != null) {
                    observableValue = mViewModel.getPlaceholder();
                } else {
                    observableValue = null;
                }
                this.updateRegistration(2, observableValue);
                if (observableValue != null) {
                    placeholder = observableValue.getValue();
                } else {
                    placeholder = null;
                }
            } else {
                placeholder = null;
            }
            // Mask 0x68. The unit text comes from the Sanitizable held by the unit observable; a
            // missing model, observable or value gives null text on valueView.
            if ((mDirtyFlags & 0x68L) != 0x0L) {
                ObservableValue<Sanitizable> observableValue;
                if (mViewModel != null) {
                    observableValue = mViewModel.getUnit();
                } else {
                    observableValue = null;
                }
                this.updateRegistration(3, observableValue);
                Sanitizable sanitizable;
                if (observableValue != null) {
                    sanitizable = observableValue.getValue();
                } else {
                    sanitizable = null;
                }
                if (sanitizable != null) {
                    unit = sanitizable.getText();
                } else {
                    unit = null;
                }
            } else {
                unit = null;
            }
            // Mask 0x70 is shared with the errorView update below.
            final long errorFlags = mDirtyFlags & 0x70L;
            if (errorFlags != 0x0L) {
                ObservableValue<String> observableValue;
                if (mViewModel != null) {
                    observableValue = mViewModel.getErrorMessage();
                } else {
                    observableValue = null;
                }
                this.updateRegistration(4, observableValue);
                if (observableValue != null) {
                    errorMessage = observableValue.getValue();
                } else {
                    errorMessage = null;
                }
                boolean isEmpty;
                // Only an exact empty string hides the error view, while null counts as not empty.
                // Example: "" gives View.GONE, while "Required" or null gives View.VISIBLE.
                if (errorMessage != null) {
                    isEmpty = errorMessage.equals("");
                } else {
                    isEmpty = false;
                }
                if (errorFlags != 0x0L) {
                    if (isEmpty) {
                        mDirtyFlags |= 0x100L;
                    } else {
                        mDirtyFlags |= 0x80L;
                    }
                }
                errorVisibility = isEmpty ? View.GONE : View.VISIBLE;
            } else {
                errorMessage = null;
                // Not applied, because the 0x70 check below fails on the same bits.
                errorVisibility = 0;
            }
        } else {
            errorMessage = null;
            userValue = null;
            label = null;
            placeholder = null;
            unit = null;
            errorVisibility = 0;
        }
        if ((0x70L & mDirtyFlags) != 0x0L) {
            TextViewBindingAdapter.setText(this.errorView, errorMessage);
            this.errorView.setVisibility(errorVisibility);
        }
        if ((mDirtyFlags & 0x64L) != 0x0L) {
            this.input.setHint(placeholder);
        }
        // On a full pass the input's text is written here, before the watcher is attached below.
        if ((mDirtyFlags & 0x61L) != 0x0L) {
            TextViewBindingAdapter.setText(this.input, userValue);
        }
        if ((0x40L & mDirtyFlags) != 0x0L) {
            // Only the full-rebind bit attaches the watcher, with the inverse listener as its only
            // callback.
            TextViewBindingAdapter.setTextWatcher(this.input, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, this.inputListener);
        }
        if ((0x62L & mDirtyFlags) != 0x0L) {
            // helperView shows the label value.
            TextViewBindingAdapter.setText(this.helperView, label);
        }
        if ((mDirtyFlags & 0x68L) != 0x0L) {
            // valueView shows the unit text.
            TextViewBindingAdapter.setText(this.valueView, unit);
        }
    }

}
