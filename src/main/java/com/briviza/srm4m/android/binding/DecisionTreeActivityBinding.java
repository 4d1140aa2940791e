/*
 * Binds a decision-tree screen: it looks up its views, then keeps two buttons in step with the
 * current Stateful step of a DecisionTree. The tree's state observable and the step's isValid and
 * isVisible observables are registered in slots 2, 0 and 1. A change in any of them, or a new tree
 * from setDecisionTree, sets a bit in dirtyFlags and requests a rebind. executeBindings then takes
 * and clears those bits under the object lock and recomputes the buttons whose inputs changed,
 * setting their enabled state and alpha. A click on the action button runs the current step's
 * runOnSuccess.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.briviza.srm4m.android.app.decisiontree.DecisionTree;
import com.briviza.srm4m.android.generated.callback.SearchClickListener;
import com.briviza.srm4m.model.ObservableValue;
import com.briviza.srm4m.model.Stateful;
import com.briviza.srm4m.official.frontend_android.R;

public class DecisionTreeActivityBinding extends DecisionTreeFragmentBinding implements SearchClickListener.ClickHandler
{

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdsByIndex;

    static
    {
        includedLayouts = null;
        // Maps layout ids to their slot in the array built by mapBindings; slots 0 to 2 have no
        // entry here.
        viewIdsByIndex = new SparseIntArray();
        viewIdsByIndex.put(R.id.bottom_bar_background, 7);
        viewIdsByIndex.put(R.id.fragment_container, 4);
        viewIdsByIndex.put(R.id.close_button, 9);
        viewIdsByIndex.put(R.id.pbLoading, 10);
        viewIdsByIndex.put(R.id.print_report_button, 8);
        viewIdsByIndex.put(R.id.scroll_view_dt_activity, 3);
        viewIdsByIndex.put(R.id.fragment_help_container, 5);
        viewIdsByIndex.put(R.id.fragment_zoom_container, 6);
    }

    @Nullable
    private final View.OnClickListener clickListener;
    // Bit set of pending binding changes; 0x10 requests the one-time setup of listeners
    private long dirtyFlags;

    public DecisionTreeActivityBinding(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root)
    {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includedLayouts, viewIdsByIndex));
    }

    private DecisionTreeActivityBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings)
    {
        // The count 3 passed up is the number of observable slots, matching the ids 0 to 2 handled
        // in onFieldChange.
        super(bindingComponent, root, 3, (Button) bindings[1], (View) bindings[7], (Button) bindings[9], (FrameLayout) bindings[4], (FrameLayout) bindings[5], (FrameLayout) bindings[6], (ConstraintLayout) bindings[0], (Button) bindings[2], (ProgressBar) bindings[10], (Button) bindings[8], (NestedScrollView) bindings[3]);
        this.dirtyFlags = -1L;
        this.nextButton.setTag((Object) null);
        this.rootLayout.setTag((Object) null);
        this.actionButton.setTag((Object) null);
        this.setRootTag(root);
        // The listener forwards clicks to onClick with source id 1; it is attached to the action
        // button only in the 0x10 step of executeBindings.
        this.clickListener = new SearchClickListener(this, 1);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll()
    {
        synchronized (this)
        {
            // Assigns rather than ORs, so earlier bits are dropped, but 0x10 lies inside every
            // mask tested in executeBindings (0x1F, 0x1D, 0x1E), so the next pass recomputes both
            // buttons and re-attaches the click listener.
            this.dirtyFlags = 16L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings()
    {
        synchronized (this)
        {
            // Read under the same lock that executeBindings uses to clear the bits.
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable)
    {
        boolean variableSet = true;
        switch (variableId)
        {
            // Id 7 is the only variable accepted; any other id returns false so the caller knows
            // this binding ignored it.
            case 7:
            {
                this.setDecisionTree((DecisionTree) variable);
                break;
            }
            default:
            {
                variableSet = false;
                break;
            }
        }
        return variableSet;
    }

    @Override
    public void setDecisionTree(@Nullable DecisionTree decisionTree)
    {
        // The field is written before the 0x8 bit is set, so the pass triggered by requestRebind
        // reads the new tree; notifyPropertyChanged uses the same id 7 as setVariable.
        this.mDecisionTree = decisionTree;
        synchronized (this)
        {
            this.dirtyFlags |= 0x8L;
        }
        this.notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId)
    {
        // localFieldId is the slot given to updateRegistration in executeBindings: 0 for the
        // step's isValid value, 1 for isVisible, 2 for the tree's state. An unknown slot returns
        // false, which asks for no rebind.
        switch (localFieldId)
        {
            case 0:
            {
                return this.onBackEnabledChange((ObservableValue<Boolean>) object, fieldId);
            }
            case 1:
            {
                return this.onForwardEnabledChange((ObservableValue<Boolean>) object, fieldId);
            }
            case 2:
            {
                return this.onResultChange((com.briviza.srm4m.model.ObservableValue<Stateful>) object, fieldId);
            }
            default:
            {
                return false;
            }
        }
    }

    private boolean onBackEnabledChange(final ObservableValue<Boolean> backEnabled, final int fieldId)
    {
        // Only field id 0 marks the binding dirty; any other field id returns false and leaves
        // dirtyFlags untouched, as in the two handlers below.
        if (fieldId == 0)
        {
            synchronized (this)
            {
                this.dirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    private boolean onForwardEnabledChange(final ObservableValue<Boolean> forwardEnabled, final int fieldId)
    {
        if (fieldId == 0)
        {
            synchronized (this)
            {
                this.dirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }

    private boolean onResultChange(final com.briviza.srm4m.model.ObservableValue<Stateful> result, final int fieldId)
    {
        if (fieldId == 0)
        {
            synchronized (this)
            {
                this.dirtyFlags |= 0x4L;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings()
    {
        long dirtyFlags;
        synchronized (this)
        {
            // Copying and clearing happen in one locked step, so a change arriving while the views
            // are updated sets a fresh bit for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        DecisionTree decisionTree = this.mDecisionTree;
        float forwardAlpha = 0.0f;
        boolean forwardEnabled = false;
        boolean backEnabled;
        float backAlpha;
        // 0x1F covers every input bit plus the full-invalidate bit; when none is set, nothing
        // below reads the tree or touches a view.
        if ((dirtyFlags & 0x1FL) != 0x0L)
        {
            Boolean visible = null;
            com.briviza.srm4m.model.ObservableValue<Stateful> result = null;
            if (decisionTree != null)
            {
                result = decisionTree.getState();
            }
            // Re-registering slot 2 on every pass makes the binding follow whichever state
            // observable the tree currently returns, or none when there is no tree.
            this.updateRegistration(2, result);
            Stateful state = null;
            if (result != null)
            {
                state = result.getValue();
            }
            // 0x1D is every bit except 0x2, so a change in isVisible alone skips this block. For
            // example, flags 0x2 give 0x1D & 0x2 = 0, leaving backEnabled false and backAlpha 0,
            // but the matching check before the view update is also false, so the next button is
            // not touched.
            if ((dirtyFlags & 0x1DL) != 0x0L)
            {
                ObservableValue<Boolean> valid = null;
                if (state != null)
                {
                    valid = state.isValid();
                }
                this.updateRegistration(0, valid);

                Boolean validValue = null;
                if (valid != null)
                {
                    validValue = valid.getValue();
                }
                // safeUnbox turns a null Boolean into false, so a missing step or a missing
                // validity value disables the button and gives alpha 0.5.
                backEnabled = ViewDataBinding.safeUnbox(validValue);
                if ((dirtyFlags & 0x1DL) != 0x0L)
                {
                    if (backEnabled)
                    {
                        dirtyFlags |= 0x40L;
                    }
                    else
                    {
                        dirtyFlags |= 0x20L;
                    }
                }
                backAlpha = (backEnabled ? 1.0f : 0.5f);
            }
            else
            {
                backAlpha = 0.0f;
                backEnabled = false;
            }
            // 0x1E is every bit except 0x1, mirroring the block above for isVisible and the action
            // button.
            if ((dirtyFlags & 0x1EL) != 0x0L)
            {
                ObservableValue<Boolean> visibility = null;
                if (state != null)
                {
                    visibility = state.isVisible();
                }
                this.updateRegistration(1, visibility);
                if (visibility != null)
                {
                    visible = visibility.getValue();
                }
                forwardEnabled = ViewDataBinding.safeUnbox(visible);
                if ((dirtyFlags & 0x1EL) != 0x0L)
                {
                    if (forwardEnabled)
                    {
                        dirtyFlags |= 0x100L;
                    }
                    else
                    {
                        dirtyFlags |= 0x80L;
                    }
                }
                forwardAlpha = (forwardEnabled ? 1.0f : 0.5f);
            }
        }
        else
        {
            backAlpha = 0.0f;
            backEnabled = false;
        }
        if ((dirtyFlags & 0x1DL) != 0x0L)
        {
            // setAlpha is called only on platform level 11 or later, where View.setAlpha exists;
            // the enabled state is set at every level.
            if (getBuildSdkInt() >= 11)
            {
                this.nextButton.setAlpha(backAlpha);
            }
            this.nextButton.setEnabled(backEnabled);
        }
        if ((dirtyFlags & 0x1EL) != 0x0L)
        {
            if (getBuildSdkInt() >= 11)
            {
                this.actionButton.setAlpha(forwardAlpha);
            }
            this.actionButton.setEnabled(forwardEnabled);
        }
        // Only a full invalidate carries 0x10, so the click listener is attached at construction
        // and after each invalidateAll, not on every data change.
        if ((dirtyFlags & 0x10L) != 0x0L)
        {
            this.actionButton.setOnClickListener(this.clickListener);
        }
    }

    @Override
    public final void onClick(final int sourceId, final View view)
    {
        boolean handleResult = false;
        // The tree is read into a local once, and each link (tree, state observable, current step)
        // is checked in turn; a null anywhere ends the click without effect. sourceId and view are
        // not used.
        DecisionTree decisionTree = this.mDecisionTree;
        handleResult = (decisionTree != null);
        if (handleResult)
        {
            com.briviza.srm4m.model.ObservableValue<Stateful> result = null;
            result = decisionTree.getState();
            handleResult = (result != null);
            if (handleResult)
            {
                Stateful state = null;
                state = result.getValue();
                handleResult = (state != null);
                if (handleResult)
                {
                    state.runOnSuccess();
                }
            }
        }
    }

}
