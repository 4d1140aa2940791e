/*
 * Binds a search screen: it looks up its views, links the tab layout to the pager, and enables the
 * close button only while a SearchViewModel reports an aircraft selected, loading true and an
 * empty error message. The model's error message, loading and selected aircraft observables occupy
 * slots 0, 1 and 2. A change in any of them, or a new model from setViewModel, sets a bit in
 * dirtyFlags and requests a rebind. executeBindings clears those bits under the object lock and
 * recomputes the close button. A click on that button pushes true into the model's nextClicks
 * subject.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import com.briviza.srm4m.android.app.search.SearchViewModel;
import com.briviza.srm4m.android.generated.callback.SearchClickListener;
import com.briviza.srm4m.android.msn.SerializableMSN;
import com.briviza.srm4m.model.ObservableValue;
import com.briviza.srm4m.official.frontend_android.R;

import io.reactivex.subjects.PublishSubject;

public class SearchActivityBinding extends BaseSearchBinding implements SearchClickListener.ClickHandler
{

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdsByIndex;

    static
    {
        includedLayouts = null;
        viewIdsByIndex = new SparseIntArray();
        // Slots 3 to 5 are found by layout id; slots 0 to 2 have no entry here, and all six are
        // read by the private constructor.
        viewIdsByIndex.put(R.id.buttonBar, 4);
        viewIdsByIndex.put(R.id.pager, 3);
        viewIdsByIndex.put(R.id.back_button, 5);
    }

    @Nullable
    private final View.OnClickListener clickListener;
    // Bit set of pending binding changes; 0x10 requests the one-time setup of listeners
    private long dirtyFlags;
    /**
     * The base class keeps no reference to the root layout, so it is held here; it comes from slot
     * 0.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    public SearchActivityBinding(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root)
    {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includedLayouts, viewIdsByIndex));
    }

    private SearchActivityBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings)
    {
        super(bindingComponent, root, 3, (Button) bindings[5], (ConstraintLayout) bindings[4], (Button) bindings[2], (ViewPager) bindings[3], (TabLayout) bindings[1]);
        // invalidateAll at the end of the constructor overwrites this, leaving only 0x10.
        this.dirtyFlags = -1L;
        (this.rootLayout = (ConstraintLayout) bindings[0]).setTag((Object) null);
        this.closeButton.setTag((Object) null);
        this.tabLayout.setTag((Object) null);
        this.setRootTag(root);
        this.clickListener = new SearchClickListener(this, 1);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll()
    {
        synchronized (this)
        {
            // Replaces any pending bits with 0x10, which falls inside the 0x1F mask, so the next
            // pass recomputes the close button, re-attaches its listener and links the tabs to the
            // pager again.
            this.dirtyFlags = 16L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings()
    {
        synchronized (this)
        {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable)
    {
        boolean variableSet = true;
        switch (variableId)
        {
            // 7 is the only accepted id; any other returns false.
            case 7:
            {
                this.setViewModel((SearchViewModel) variable);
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
    public void setViewModel(@Nullable SearchViewModel viewModel)
    {
        // The model is stored before the 0x8 bit is set, so the requested pass sees it.
        this.viewModel = viewModel;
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
        // Slots match the updateRegistration calls in executeBindings; each handler acts only on
        // field id 0 and otherwise returns false.
        switch (localFieldId)
        {
            case 0:
            {
                return this.onErrorMessageChanged((ObservableValue<String>) object, fieldId);
            }
            case 1:
            {
                return this.onLoadingChanged((ObservableValue<Boolean>) object, fieldId);
            }
            case 2:
            {
                return this.onSelectedAircraftChanged((ObservableValue<SerializableMSN>) object, fieldId);
            }
            default:
            {
                return false;
            }
        }
    }

    private boolean onErrorMessageChanged(final ObservableValue<String> errorMessage, final int fieldId)
    {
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

    private boolean onLoadingChanged(final ObservableValue<Boolean> loading, final int fieldId)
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

    private boolean onSelectedAircraftChanged(final ObservableValue<SerializableMSN> selectedAircraft, final int fieldId)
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
        String errorMessage = null;
        Boolean loading = null;
        SerializableMSN selectedAircraft = null;
        float closeAlpha = 0.0f;
        long dirtyFlags = 0L;
        synchronized (this)
        {
            // Copying and clearing happen under one lock, so a change during the view update
            // leaves its own bit for the following pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        SearchViewModel viewModel = this.viewModel;
        boolean closeEnable = false;
        if ((dirtyFlags & 0x1FL) != 0x0L)
        {
            ObservableValue<String> errorMessageValue = null;
            ObservableValue<Boolean> loadingValue = null;
            ObservableValue<SerializableMSN> selectedAircraftValue = null;
            if (viewModel != null)
            {
                errorMessageValue = viewModel.getErrorMessage();
                loadingValue = viewModel.getLoading();
                selectedAircraftValue = viewModel.getSelectedAircraft();
            }
            // All three slots are re-registered on every pass, so the binding tracks the
            // observables the current model returns, and none when the model is null.
            this.updateRegistration(0, errorMessageValue);
            this.updateRegistration(1, loadingValue);
            this.updateRegistration(2, selectedAircraftValue);
            if (errorMessageValue != null)
            {
                errorMessage = errorMessageValue.getValue();
            }
            if (loadingValue != null)
            {
                loading = loadingValue.getValue();
            }
            if (selectedAircraftValue != null)
            {
                selectedAircraft = selectedAircraftValue.getValue();
            }
            // A null message counts as not empty, so it disables the button just as a non-empty
            // message does.
            final boolean errorMessageJavaLangStringEmpty = (errorMessage != null) ? errorMessage.equals((Object) "") : false;
            final boolean localSelectedAircraftNotNull = selectedAircraft != null;
            // All three conditions must hold. For example, an aircraft selected, loading true and
            // message "" give true and alpha 1.0, while the same values with message null give
            // false and alpha 0.5. A null loading value unboxes to false.
            closeEnable = (localSelectedAircraftNotNull & ViewDataBinding.safeUnbox(loading) & (errorMessageJavaLangStringEmpty));
            if ((dirtyFlags & 0x1FL) != 0x0L)
            {
                if (closeEnable)
                {
                    dirtyFlags |= 0x40L | 0x100L;
                }
                else
                {
                    dirtyFlags |= 0x20L | 0x80L;
                }
            }
            closeAlpha = (closeEnable ? 1.0f : 0.5f);
        }
        // Every input bit feeds this one button, so a single 0x1F test covers all of them.
        if ((dirtyFlags & 0x1FL) != 0x0L)
        {
            // setAlpha is skipped below platform level 11, where View has no setAlpha; the enabled
            // state is still set.
            if (getBuildSdkInt() >= 11)
            {
                this.closeButton.setAlpha(closeAlpha);
            }
            this.closeButton.setEnabled(closeEnable);
        }
        // Runs only after a full invalidate, so the click listener and the pager link are set up
        // at construction and after each invalidateAll.
        if ((dirtyFlags & 0x10L) != 0x0L)
        {
            this.closeButton.setOnClickListener(this.clickListener);
            this.tabLayout.setupWithViewPager(this.pager);
        }
    }

    @Override
    public final void onClick(final int sourceId, final View view)
    {
        boolean handleResult = false;
        // A null model or a null nextClicks subject ends the click silently; otherwise one true
        // value is emitted to the subject's current subscribers. sourceId and view are ignored.
        final SearchViewModel viewModel = this.viewModel;
        handleResult = (viewModel != null);
        if (handleResult)
        {
            PublishSubject<Boolean> nextClicks = null;
            nextClicks = viewModel.getNextClicks();
            handleResult = (nextClicks != null);
            if (handleResult)
            {
                nextClicks.onNext(true);
            }
        }
    }

}
