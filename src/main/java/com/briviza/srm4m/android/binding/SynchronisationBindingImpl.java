/*
 * Binds a SynchronisationViewModel to the synchronisation screen, exposing it as variable 7. It
 * listens to six observables from the model, four ObservableValue<Boolean> flags and two
 * ObservableData item lists, and turns their values into view visibilities, adapters and list
 * data. Setters and observable callbacks only set bits in mDirtyFlags and request a rebind.
 * executeBindings then takes and clears those bits, re-reads only the observables whose bits are
 * set, and writes only the views whose masks overlap them. Each observable owns one local field
 * slot from 0 to 5, used both as its registration index and as its dirty bit 1 << slot.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.briviza.srm4m.android.app.synchronisation.SynchronisationAdapter;
import com.briviza.srm4m.android.app.synchronisation.SynchronisationItem;
import com.briviza.srm4m.android.app.synchronisation.SynchronisationViewModel;
import com.briviza.srm4m.android.binding.BindingAdapters;
import com.briviza.srm4m.android.utils.ObservableData;
import com.briviza.srm4m.model.ObservableValue;
import com.briviza.srm4m.official.frontend_android.R;

import java.util.List;

public class SynchronisationBindingImpl extends ActivitySynchronisationBinding  {

    /**
     * No included layouts are mapped, so mapBindings receives null for them.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps views that have no binding expression to slots 11 to 14 of the array filled by
        // mapBindings; slots 0 to 10 hold the views this class updates or tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 11);
        sViewsWithIds.put(R.id.textView, 12);
        sViewsWithIds.put(R.id.card2, 13);
        sViewsWithIds.put(R.id.textView3, 14);
    }
    // views
    @NonNull
    private final android.widget.TextView mboundView10;
    @NonNull
    private final android.widget.TextView mboundView9;

    // bits 0x1-0x20: observed fields, 0x40: view model, 0x80: invalidate all
    private long mDirtyFlags = -1L;
    /**
     * mapBindings walks the root's hierarchy into an array of 15 views, which the private
     * constructor then unpacks.
     */
    public SynchronisationBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private SynchronisationBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 is the local field count, one slot per observable handled in onFieldChange. Each array
        // index pairs a view with the matching superclass field.
        super(bindingComponent, root, 6
            , (android.widget.Button) bindings[7]
            , (android.support.v7.widget.CardView) bindings[2]
            , (android.support.v7.widget.CardView) bindings[13]
            , (android.support.v4.widget.NestedScrollView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.support.v7.widget.RecyclerView) bindings[5]
            , (android.support.v7.widget.RecyclerView) bindings[3]
            , (android.widget.ProgressBar) bindings[8]
            , (android.support.constraint.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (android.support.v7.widget.Toolbar) bindings[11]
            );
        // Tags are cleared once each view is captured, since mapBindings has already used them to
        // locate it.
        this.syncButton.setTag(null);
        this.summaryCard.setTag(null);
        // mboundView10 and mboundView9 have no superclass field, so they are held here;
        // executeBindings sets only their visibility.
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.scrollView.setTag(null);
        this.subtitleText.setTag(null);
        this.titleText.setTag(null);
        this.firstList.setTag(null);
        this.secondList.setTag(null);
        this.progressBar.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Starts a first full pass so every view gets an initial state even before a view model is
        // set; without a model, every flag reads as false.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Replacing the flags rather than OR-ing them is enough, because 0x80 is part of every
        // base mask executeBindings tests. That one bit re-reads each observable and sets each
        // view.
        synchronized(this) {
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit counts as pending work, including the view-model and invalidate bits, until
            // executeBindings clears the field.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 7, the view model, is accepted. A value of another type throws
        // ClassCastException, and any other id returns false so the caller knows it was not taken.
        if (7 == variableId) {
            setViewModel((com.briviza.srm4m.android.app.synchronisation.SynchronisationViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.briviza.srm4m.android.app.synchronisation.SynchronisationViewModel ViewModel) {
        // The field is assigned before the dirty bit is set, so the rebind reads the new model.
        // Bit 0x40 is in every base mask, so a new model refreshes all views, adapters and
        // registrations.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration: 0 hasSelection, 1 canDownload, 2
        // showInProgress, 3 allowSelectAll, 4 doneItems, 5 syncingItems. Returning true tells the
        // base class a rebind is needed; unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onFirstBooleanChanged((com.briviza.srm4m.model.ObservableValue<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onSecondBooleanChanged((com.briviza.srm4m.model.ObservableValue<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onThirdBooleanChanged((com.briviza.srm4m.model.ObservableValue<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onFourthBooleanChanged((com.briviza.srm4m.model.ObservableValue<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onFirstListChanged((com.briviza.srm4m.android.utils.ObservableData<com.briviza.srm4m.android.app.synchronisation.SynchronisationItem>) object, fieldId);
            case 5 :
                return onSecondListChanged((com.briviza.srm4m.android.utils.ObservableData<com.briviza.srm4m.android.app.synchronisation.SynchronisationItem>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, a change to the whole observable, marks bit 0x1; other field ids are ignored
     * and return false. Bit 0x1 reaches masks 0xc1 and 0xc9: mboundView10, the status text and the
     * results view.
     */
    private boolean onFirstBooleanChanged(com.briviza.srm4m.model.ObservableValue<java.lang.Boolean> FirstBoolean, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x2 reaches masks 0xc2 and 0xe6: syncButton, summaryCard and secondList visibility, plus
     * titleText.
     */
    private boolean onSecondBooleanChanged(com.briviza.srm4m.model.ObservableValue<java.lang.Boolean> SecondBoolean, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x4 reaches masks 0xc4, 0xd4 and 0xe6, because the progress bar and both empty-state
     * texts depend on loading.
     */
    private boolean onThirdBooleanChanged(com.briviza.srm4m.model.ObservableValue<java.lang.Boolean> ThirdBoolean, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x8 reaches only mask 0xc9, the status and results views.
     */
    private boolean onFourthBooleanChanged(com.briviza.srm4m.model.ObservableValue<java.lang.Boolean> FourthBoolean, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x10 reaches masks 0xd4 and 0xd0: subtitleText visibility and the firstList data.
     */
    private boolean onFirstListChanged(com.briviza.srm4m.android.utils.ObservableData<com.briviza.srm4m.android.app.synchronisation.SynchronisationItem> FirstList, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x20 reaches masks 0xe6 and 0xe0: titleText visibility and the secondList data.
     */
    private boolean onSecondListChanged(com.briviza.srm4m.android.utils.ObservableData<com.briviza.srm4m.android.app.synchronisation.SynchronisationItem> SecondList, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are read and cleared together under the lock. A change arriving during this
        // pass sets a fresh bit for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once into a local, so every step of this pass uses the same instance.
        SynchronisationViewModel viewModel = this.viewModel;
        SynchronisationAdapter synchroAdapter;
        Boolean errorValue;
        Boolean loadingValue;
        boolean finished;
        boolean refreshItemsEmpty;
        boolean synchroItemsEmpty;
        ObservableValue<Boolean> buttonVisibleState;
        Boolean buttonVisibleValue;
        ObservableValue<Boolean> loadingState;
        ObservableValue<Boolean> errorState;
        ObservableData<SynchronisationItem> synchroItems;
        int errorVisibility;
        int buttonHiddenVisibility;
        ObservableData<SynchronisationItem> refreshItems;
        SynchronisationAdapter refreshAdapter;
        int buttonVisibility;
        int loadingVisibility;
        boolean error;
        // Bits above 0x80 are never stored in mDirtyFlags by these methods. They are set only on
        // this local copy, to record which branch a value took, and later steps of the same pass
        // test them.
        if ((dirtyFlags & 0xffL) != 0) {
            // Adapters are fetched only for a new model or a full invalidate; on a bare field
            // change they stay null. They are applied only under mask 0xc0, so that null never
            // reaches the lists.
            if ((dirtyFlags & 0xc0L) != 0 && viewModel != null) {
                synchroAdapter = viewModel.getSyncingAdapter();
                refreshAdapter = viewModel.getDoneAdapter();
            } else {
                synchroAdapter = null;
                refreshAdapter = null;
            }
            long errorDirty = dirtyFlags & 0xc1L;
            if (errorDirty != 0) {
                if (viewModel != null) {
                    errorState = viewModel.getHasSelection();
                } else {
                    errorState = null;
                }
                // Re-registers slot 0 on the current observable so a new model's observable is the
                // one listened to; null leaves the slot observing nothing.
                updateRegistration(0, errorState);
                if (errorState != null) {
                    errorValue = errorState.getValue();
                } else {
                    errorValue = null;
                }
                // safeUnbox turns a null value or a missing model into false, so mboundView10 is
                // then GONE.
                error = ViewDataBinding.safeUnbox(errorValue);
                if (errorDirty != 0) {
                    if (error) {
                        dirtyFlags |= 0x20000000L;
                    } else {
                        dirtyFlags |= 0x10000000L;
                    }
                }
                if (error) {
                    errorVisibility = View.VISIBLE;
                } else {
                    errorVisibility = View.GONE;
                }
            } else {
                errorState = null;
                errorValue = null;
                errorVisibility = 0;
                error = false;
            }
            // One canDownload flag drives two opposite visibilities: syncButton shows exactly when
            // summaryCard and secondList hide.
            long buttonDirty = dirtyFlags & 0xc2L;
            if (buttonDirty != 0) {
                if (viewModel != null) {
                    buttonVisibleState = viewModel.getCanDownload();
                } else {
                    buttonVisibleState = null;
                }
                updateRegistration(1, buttonVisibleState);
                if (buttonVisibleState != null) {
                    buttonVisibleValue = buttonVisibleState.getValue();
                } else {
                    buttonVisibleValue = null;
                }
                boolean buttonVisible = ViewDataBinding.safeUnbox(buttonVisibleValue);
                if (buttonDirty != 0) {
                    if (buttonVisible) {
                        dirtyFlags = dirtyFlags | 0x200L | 0x80000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x100L | 0x40000L;
                    }
                }
                if (buttonVisible) {
                    buttonVisibility = View.VISIBLE;
                } else {
                    buttonVisibility = View.GONE;
                }
                if (buttonVisible) {
                    buttonHiddenVisibility = View.GONE;
                } else {
                    buttonHiddenVisibility = View.VISIBLE;
                }
            } else {
                buttonVisibleState = null;
                buttonVisibleValue = null;
                buttonVisibility = 0;
                buttonHiddenVisibility = 0;
            }
            long loadingDirty = dirtyFlags & 0xc4L;
            if (loadingDirty != 0) {
                if (viewModel != null) {
                    loadingState = viewModel.getShowInProgress();
                } else {
                    loadingState = null;
                }
                updateRegistration(2, loadingState);
                if (loadingState != null) {
                    loadingValue = loadingState.getValue();
                } else {
                    loadingValue = null;
                }
                boolean loading = ViewDataBinding.safeUnbox(loadingValue);
                if (loadingDirty != 0) {
                    if (loading) {
                        dirtyFlags |= 0x800000L;
                    } else {
                        dirtyFlags |= 0x400000L;
                    }
                }
                if (loading) {
                    loadingVisibility = View.VISIBLE;
                } else {
                    loadingVisibility = View.GONE;
                }
            } else {
                loadingState = null;
                loadingVisibility = 0;
                loadingValue = null;
            }
            // 0xc9 covers allowSelectAll and also hasSelection, because both feed the status and
            // results visibilities computed later.
            long finishedDirty = dirtyFlags & 0xc9L;
            if (finishedDirty != 0) {
                ObservableValue<Boolean> finishedState;
                if (viewModel != null) {
                    finishedState = viewModel.getAllowSelectAll();
                } else {
                    finishedState = null;
                }
                updateRegistration(3, finishedState);
                finished = ViewDataBinding.safeUnbox(finishedState != null ? finishedState.getValue() : null);
                if (finishedDirty != 0) {
                    if (finished) {
                        // Either branch sets a bit within 0x240000000, so the results step below
                        // runs whenever this block ran; 0x200000000 marks finished.
                        dirtyFlags = dirtyFlags | 0x80000000L | 0x200000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x40000000L | 0x100000000L;
                    }
                }
            } else {
                finished = false;
            }
            // 0xd4 adds showInProgress (0x4) to doneItems (0x10), because this list's empty text
            // also depends on loading.
            long refreshItemsDirty = dirtyFlags & 0xd4L;
            if (refreshItemsDirty != 0) {
                if (viewModel != null) {
                    refreshItems = viewModel.getDoneItems();
                } else {
                    refreshItems = null;
                }
                updateRegistration(4, refreshItems);
                List<SynchronisationItem> items;
                if (refreshItems != null) {
                    items = refreshItems.getData();
                } else {
                    items = null;
                }
                // A null observable or null data counts as empty: size 0 gives true.
                refreshItemsEmpty = (items != null ? items.size() : 0) == 0;
                if (refreshItemsDirty != 0) {
                    if (refreshItemsEmpty) {
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                    }
                }
            } else {
                refreshItems = null;
                refreshItemsEmpty = false;
            }
            // 0xe6 covers syncingItems, showInProgress and canDownload, the three inputs to
            // titleText's visibility.
            long synchroItemsDirty = dirtyFlags & 0xe6L;
            if (synchroItemsDirty != 0) {
                if (viewModel != null) {
                    synchroItems = viewModel.getSyncingItems();
                } else {
                    synchroItems = null;
                }
                updateRegistration(5, synchroItems);
                List<SynchronisationItem> items;
                if (synchroItems != null) {
                    items = synchroItems.getData();
                } else {
                    items = null;
                }
                synchroItemsEmpty = (items != null ? items.size() : 0) == 0;
                if (synchroItemsDirty != 0) {
                    if (synchroItemsEmpty) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
            } else {
                synchroItemsEmpty = false;
                synchroItems = null;
            }
        } else {
            // Nothing changed, so every value keeps its default and every view mask below tests
            // false.
            synchroItemsEmpty = false;
            errorVisibility = 0;
            synchroAdapter = null;
            buttonVisibility = 0;
            buttonHiddenVisibility = 0;
            refreshItems = null;
            synchroItems = null;
            refreshItemsEmpty = false;
            finished = false;
            loadingVisibility = 0;
            errorValue = null;
            refreshAdapter = null;
            buttonVisibleValue = null;
            error = false;
            loadingValue = null;
            buttonVisibleState = null;
            loadingState = null;
            errorState = null;
        }
        boolean showResults;
        // hasSelection is fetched again, so error is current even when only allowSelectAll changed
        // and the earlier block was skipped. For example, allowSelectAll true with hasSelection
        // false gives showResults true; hasSelection true gives false.
        if ((dirtyFlags & 0x240000000L) != 0) {
            ObservableValue<Boolean> currentErrorState = viewModel != null ? viewModel.getHasSelection() : errorState;
            updateRegistration(0, currentErrorState);
            error = ViewDataBinding.safeUnbox(currentErrorState != null ? currentErrorState.getValue() : errorValue);
            if ((dirtyFlags & 0xc1L) != 0) {
                if (error) {
                    dirtyFlags |= 0x20000000L;
                } else {
                    dirtyFlags |= 0x10000000L;
                }
            }
            if ((dirtyFlags & 0x200000000L) != 0) {
                showResults = !error;
            } else {
                showResults = false;
            }
        } else {
            showResults = false;
        }
        boolean notLoading;
        // 0x28000 is set when either list was found empty (0x8000 for done, 0x20000 for syncing);
        // loading is read only then, and notLoading otherwise stays false.
        if ((dirtyFlags & 0x28000L) != 0) {
            ObservableValue<Boolean> currentLoadingState = viewModel != null ? viewModel.getShowInProgress() : loadingState;
            updateRegistration(2, currentLoadingState);
            boolean loading = ViewDataBinding.safeUnbox(currentLoadingState != null ? currentLoadingState.getValue() : loadingValue);
            if ((dirtyFlags & 0xc4L) != 0) {
                if (loading) {
                    dirtyFlags |= 0x800000L;
                } else {
                    dirtyFlags |= 0x400000L;
                }
            }
            notLoading = !loading;
        } else {
            notLoading = false;
        }
        long refreshEmptyFlags = dirtyFlags & 0xd4L;
        int refreshEmptyVisibility;
        if (refreshEmptyFlags != 0) {
            // subtitleText shows only for an empty done list while nothing loads. For example, 0
            // items with showInProgress false gives VISIBLE, and 0 items while loading gives GONE.
            boolean showRefreshEmpty = ViewDataBinding.safeUnbox(Boolean.valueOf(refreshItemsEmpty ? notLoading : false));
            if (refreshEmptyFlags != 0) {
                if (showRefreshEmpty) {
                    dirtyFlags |= 0x200000L;
                } else {
                    dirtyFlags |= 0x100000L;
                }
            }
            if (!showRefreshEmpty) {
                refreshEmptyVisibility = View.GONE;
            } else {
                refreshEmptyVisibility = View.VISIBLE;
            }
        } else {
            refreshEmptyVisibility = 0;
        }
        // from here on notLoading also requires the synchro list to be empty
        long synchroEmptyFlags = dirtyFlags & 0xe6L;
        if (synchroEmptyFlags != 0) {
            if (!synchroItemsEmpty) {
                notLoading = false;
            }
            if (synchroEmptyFlags != 0) {
                // Bit 0x800 records that the syncing list is empty and nothing is loading, which
                // gates the canDownload read below.
                if (notLoading) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
            }
        } else {
            notLoading = false;
        }
        long finishedFlags = dirtyFlags & 0xc9L;
        int statusVisibility;
        int resultsVisibility;
        if (finishedFlags != 0) {
            // From here on, error means the status text hides, and finished forces it to true.
            // Finished false with hasSelection false gives status VISIBLE and results GONE.
            // Finished true with hasSelection false gives status GONE and results VISIBLE.
            // hasSelection true hides both.
            if (finished) {
                error = true;
            }
            if (!finished) {
                showResults = false;
            }
            if (finishedFlags != 0) {
                if (error) {
                    dirtyFlags |= 0x8000000L;
                } else {
                    dirtyFlags |= 0x4000000L;
                }
            }
            if ((dirtyFlags & 0xc9L) != 0) {
                if (showResults) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
            }
            statusVisibility = error ? View.GONE : View.VISIBLE;
            if (!showResults) {
                resultsVisibility = View.GONE;
            } else {
                resultsVisibility = View.VISIBLE;
            }
        } else {
            statusVisibility = 0;
            resultsVisibility = 0;
        }
        boolean buttonHidden;
        // canDownload is read again only when bit 0x800 is set, and slot 1 is re-registered so the
        // listener follows the current model.
        if ((dirtyFlags & 0x800L) != 0) {
            ObservableValue<Boolean> currentButtonState = viewModel != null ? viewModel.getCanDownload() : buttonVisibleState;
            updateRegistration(1, currentButtonState);
            boolean buttonVisible = ViewDataBinding.safeUnbox(currentButtonState != null ? currentButtonState.getValue() : buttonVisibleValue);
            if ((dirtyFlags & 0xc2L) != 0) {
                if (buttonVisible) {
                    dirtyFlags = dirtyFlags | 0x200L | 0x80000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x100L | 0x40000L;
                }
            }
            buttonHidden = !buttonVisible;
        } else {
            buttonHidden = false;
        }
        long synchroEmptyTextFlags = dirtyFlags & 0xe6L;
        int synchroEmptyVisibility;
        if (synchroEmptyTextFlags != 0) {
            // titleText shows only when the syncing list is empty, nothing is loading and
            // canDownload is false. For example, 0 items, not loading and canDownload true gives
            // GONE, while syncButton is VISIBLE.
            if (!notLoading) {
                buttonHidden = false;
            }
            if (synchroEmptyTextFlags != 0) {
                if (buttonHidden) {
                    dirtyFlags |= 0x2000000L;
                } else {
                    dirtyFlags |= 0x1000000L;
                }
            }
            synchroEmptyVisibility = buttonHidden ? View.VISIBLE : View.GONE;
        } else {
            synchroEmptyVisibility = 0;
        }
        // Views are written last and only under their own masks, so one observable's change leaves
        // unrelated views alone. For example, a showInProgress change (0x4) sets only progressBar,
        // subtitleText and titleText.
        if ((dirtyFlags & 0xc2L) != 0) {
            this.syncButton.setVisibility(buttonVisibility);
            this.summaryCard.setVisibility(buttonHiddenVisibility);
            this.secondList.setVisibility(buttonHiddenVisibility);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            this.mboundView10.setVisibility(errorVisibility);
        }
        if ((dirtyFlags & 0xc9L) != 0) {
            this.mboundView9.setVisibility(statusVisibility);
            this.scrollView.setVisibility(resultsVisibility);
        }
        if ((dirtyFlags & 0xd4L) != 0) {
            this.subtitleText.setVisibility(refreshEmptyVisibility);
        }
        if ((dirtyFlags & 0xe6L) != 0) {
            this.titleText.setVisibility(synchroEmptyVisibility);
        }
        // firstList gets the done adapter and secondList the syncing adapter; with no model, both
        // become null.
        if ((dirtyFlags & 0xc0L) != 0) {
            this.firstList.setAdapter(refreshAdapter);
            this.secondList.setAdapter(synchroAdapter);
        }
        // bindData runs for a doneItems change, a new model or a full invalidate, but not for a
        // loading change, since 0xd0 lacks 0x4.
        if ((dirtyFlags & 0xd0L) != 0) {
            BindingAdapters.bindData(this.firstList, refreshItems);
        }
        // The same holds for secondList and syncingItems under 0xe0.
        if ((dirtyFlags & 0xe0L) != 0) {
            BindingAdapters.bindData(this.secondList, synchroItems);
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            this.progressBar.setVisibility(loadingVisibility);
        }
    }
}
