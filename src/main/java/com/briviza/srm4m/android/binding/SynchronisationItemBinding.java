/*
 * Keeps one list row in step with a SynchronisationItem: a root layout with five buttons, nine
 * text views and a progress bar. The item is registered as local observable field 0, and seven of
 * its observables as fields 1 to 7: offline, title, state, full, has-available, download progress
 * and expanded. A change to any of these sets one low bit in mDirtyFlags and requests a rebind.
 * executeBindings snapshots and clears the bits, derives the state-based conditions, and writes
 * only the views whose masks meet a dirty bit. Clicks reach onClick with a listener id, which
 * picks one of the item's subjects.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Barrier;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briviza.srm4m.android.app.synchronisation.SynchronisationItem;
import com.briviza.srm4m.android.generated.callback.SearchClickListener;
import com.briviza.srm4m.model.ObservableValue;
import com.briviza.srm4m.core.external.models.SoftwarePackage;
import com.briviza.srm4m.core.external.models.SoftwarePackage.PackageState;
import com.briviza.srm4m.official.frontend_android.R;

import io.reactivex.subjects.PublishSubject;

/**
 * Binds one SynchronisationItem to a row of buttons, texts and a progress bar. Each observable of
 * the item has its own dirty bit, and a change rewrites only the views whose masks include that
 * bit. Button clicks go to onClick, which forwards true to one of the item's subjects.
 */
public class SynchronisationItemBinding extends SynchronisationBinding implements SearchClickListener.ClickHandler {

    /**
     * The row layout has no included layouts, so mapBindings gets no include table.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the barrier is looked up by id. It lands in slot 16 of the 17-slot array, which the
     * constructor casts to Barrier.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The map is filled once in a static block, before any binding is built, because every
        // constructor call passes it to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.barrier, 16);
    }

    /**
     * Bits 0x1 to 0x80 mark local fields 0 to 7 as changed, and 0x100 asks for a full rebind.
     * Higher bits are only ever set on executeBindings' local copy, where they record which side
     * of each condition was taken. The starting value is replaced by invalidateAll at the end of
     * the constructor.
     */
    private long mDirtyFlags = -1L;
    /**
     * A second word of branch markers. invalidateAll zeroes it and executeBindings only sets bits
     * on its local copy, yet hasPendingBindings still checks it.
     */
    private long mDirtyFlagsHigh = -1L;
    /**
     * The five listeners are built once and never rewired. Each one reads mItem at click time, so
     * a new item needs no new listeners.
     */
    @Nullable
    private final View.OnClickListener cancelClickListener;
    @Nullable
    private final View.OnClickListener pauseClickListener;
    @Nullable
    private final View.OnClickListener resumeClickListener;
    @Nullable
    private final View.OnClickListener openClickListener;
    @Nullable
    private final View.OnClickListener updateClickListener;

    /**
     * mapBindings walks the root view and fills a 17-slot array, slots 0 to 16, which the private
     * constructor casts to view types.
     */
    public SynchronisationItemBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        this(component, root, mapBindings(component, root, 17, sIncludes, sViewsWithIds));
    }

    private SynchronisationItemBinding(DataBindingComponent component, View root, Object[] bindings) {
        // The 8 is the count of observable field ids, 0 to 7, that onFieldChange handles. Slot 0
        // is the root ConstraintLayout and slot 16 the barrier.
        super(component, root, 8
                , (ConstraintLayout) bindings[0]
                , (Barrier) bindings[16]
                , (Button) bindings[6]
                , (Button) bindings[9]
                , (Button) bindings[10]
                , (Button) bindings[7]
                , (Button) bindings[8]
                , (TextView) bindings[14]
                , (TextView) bindings[12]
                , (TextView) bindings[11]
                , (TextView) bindings[13]
                , (TextView) bindings[15]
                , (TextView) bindings[5]
                , (ProgressBar) bindings[3]
                , (TextView) bindings[4]
                , (TextView) bindings[1]
                , (TextView) bindings[2]
        );
        // Clears the tags that mapBindings used to find these views, now that each is held in a
        // field.
        this.root.setTag(null);
        this.cancelButton.setTag(null);
        this.retryButton.setTag(null);
        this.stopButton.setTag(null);
        this.syncButton.setTag(null);
        this.closeButton.setTag(null);
        this.statusText.setTag(null);
        this.progressLabel.setTag(null);
        this.detailText.setTag(null);
        this.timeText.setTag(null);
        this.countText.setTag(null);
        this.errorText.setTag(null);
        this.progressBar.setTag(null);
        this.hintText.setTag(null);
        this.summaryText.setTag(null);
        this.messageText.setTag(null);
        // Attaches this binding to the root view, so the binding can be found again from that
        // view.
        setRootTag(root);
        // listeners
        this.cancelClickListener = new SearchClickListener(this, 5);
        this.pauseClickListener = new SearchClickListener(this, 4);
        this.resumeClickListener = new SearchClickListener(this, 3);
        this.openClickListener = new SearchClickListener(this, 2);
        this.updateClickListener = new SearchClickListener(this, 1);
        // Must run after the listeners exist, because the first pass sees 0x100 and attaches them
        // to the buttons.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns 0x100 instead of OR-ing it. Every view mask in executeBindings includes 0x100,
        // so any pending low bits are covered. The next pass rewrites every view and reattaches
        // the click listeners.
        synchronized (this) {
            mDirtyFlags = 0x100L;
            mDirtyFlagsHigh = 0x0L;
        }
        // Schedules executeBindings rather than running it here, so several invalidations before
        // the next frame collapse into one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Both words are checked under the same lock that executeBindings uses to swap them out.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            if (mDirtyFlagsHigh != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only variable id 1 is known here. Any other id leaves the binding unchanged and reports
        // false, so the caller can tell the variable was not set.
        boolean variableSet = true;
        // 1 is the id of the synchronisation item variable
        if (1 == variableId) {
            setSynchronisationItem((SynchronisationItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setSynchronisationItem(@Nullable SynchronisationItem synchronisationItem) {
        // Moves the listener for local field 0 from the previous item to this one. A null item
        // simply drops it, and later reads see null observables.
        updateRegistration(0, synchronisationItem);
        this.mItem = synchronisationItem;
        synchronized (this) {
            // Bit 0x1 is in every view mask, so a new item rewrites every value-derived view. The
            // click listeners stay as they are, since they are tied to 0x100 only.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that variable 1 changed, then schedules the rebind.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateRegistration: 0 item, 1 isOffline, 2 title, 3
        // state, 4 isFull, 5 hasAvailable, 6 download progress and 7 expanded. Returning true
        // makes the framework schedule a rebind, while false ignores the event.
        switch (localFieldId) {
            case 0: {
                return onItemChanged((SynchronisationItem) object, fieldId);
            }
            case 1: {
                return onPausedChanged((ObservableValue<Boolean>) object, fieldId);
            }
            case 2: {
                return onTitleChanged((ObservableValue<String>) object, fieldId);
            }
            case 3: {
                return onStateChanged((ObservableValue<PackageState>) object, fieldId);
            }
            case 4: {
                return onSelectedChanged((ObservableValue<Boolean>) object, fieldId);
            }
            case 5: {
                return onAvailableChanged((ObservableValue<Boolean>) object, fieldId);
            }
            case 6: {
                return onProgressChanged((ObservableValue<Integer>) object, fieldId);
            }
            case 7: {
                return onIndeterminateChanged((ObservableValue<Boolean>) object, fieldId);
            }
        }
        return false;
    }

    /**
     * Only fieldId 0, a change of the whole object, sets a bit. Any other property id of the item
     * returns false, and no rebind follows.
     */
    private boolean onItemChanged(SynchronisationItem object, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Local field 1 is the item's isOffline observable. Its bit 0x2 lies only in mask 0x12b, so it
     * refreshes the retry and sync buttons.
     */
    private boolean onPausedChanged(ObservableValue<Boolean> object, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Local field 2 is the title. Bit 0x4 lies only in mask 0x105, which sets the messageText
     * text.
     */
    private boolean onTitleChanged(ObservableValue<String> object, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Local field 3 is the package state. Bit 0x8 sits in masks 0x109, 0x12b, 0x129, 0x139 and
     * 0x149, so a state change can rewrite every visibility that depends on state.
     */
    private boolean onStateChanged(ObservableValue<PackageState> object, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Local field 4 is the item's isFull observable. Bit 0x10 reaches timeText through 0x111 and
     * the stop button through 0x139.
     */
    private boolean onSelectedChanged(ObservableValue<Boolean> object, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Local field 5 is hasAvailable. Bit 0x20 feeds masks 0x12b, 0x129 and 0x139, which set the
     * retry, sync, close and stop buttons.
     */
    private boolean onAvailableChanged(ObservableValue<Boolean> object, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Local field 6 is the download progress. Bit 0x40 feeds 0x141, the bar value and hint text,
     * and 0x149, the hint visibility.
     */
    private boolean onProgressChanged(ObservableValue<Integer> object, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x40L;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Local field 7 is the item's expanded observable. Bit 0x80 lies only in 0x181, which drives
     * setIndeterminate on the progress bar.
     */
    private boolean onIndeterminateChanged(ObservableValue<Boolean> object, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x80L;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        long dirtyFlagsHigh;
        // Copies and zeroes both words under the lock. A change that arrives mid-pass then sets
        // fresh bits and starts another pass instead of being wiped out.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
            dirtyFlagsHigh = mDirtyFlagsHigh;
            mDirtyFlagsHigh = 0L;
        }
        // The item is read once, so every getter in this pass works on the same object even if
        // setSynchronisationItem runs meanwhile.
        SynchronisationItem item = this.mItem;
        Boolean offlineValue = null;
        PackageState packageState;
        boolean isPendingDownload;
        int corruptedVisibility;
        int invalidVisibility;
        boolean isDownloading;
        boolean isToUpdate;
        boolean isStateAvailable;
        ObservableValue<Boolean> isFullObservable;
        Boolean isFullValue;
        ObservableValue<Integer> progressObservable;
        Integer progressValue;
        SoftwarePackage softwarePackage;
        boolean hasPackage;
        String title;
        boolean isToValidate;
        boolean isCorrupted;
        int toValidateVisibility;
        int toDeleteVisibility;
        String progressText;
        boolean indeterminate;
        int timeTextVisibility;
        int progress;
        // 0x1ff covers all nine low bits. With none set, the else branch fills every local with
        // defaults that no view setter will read.
        if ((0x1ffL & dirtyFlags) != 0L) {
            // 0x105 is item, title or full rebind, the same mask that guards the messageText
            // write.
            if ((0x105L & dirtyFlags) != 0L) {
                ObservableValue<String> titleObservable;
                if (item != null) {
                    titleObservable = item.getTitle();
                } else {
                    titleObservable = null;
                }
                // Re-registering on every pass moves the title listener to the current item's
                // observable. A null item unregisters it.
                updateRegistration(2, titleObservable);
                if (titleObservable != null) {
                    title = titleObservable.getValue();
                } else {
                    title = null;
                }
            } else {
                title = null;
            }
            // 0x17b is the union of every mask that needs the state: 0x109, 0x12b, 0x129, 0x139
            // and 0x149.
            if ((dirtyFlags & 0x17bL) != 0L) {
                ObservableValue<PackageState> stateObservable;
                if (item != null) {
                    stateObservable = item.getState();
                } else {
                    stateObservable = null;
                }
                updateRegistration(3, stateObservable);
                if (stateObservable != null) {
                    packageState = stateObservable.getValue();
                } else {
                    packageState = null;
                }
                // Each state comparison sets one of a pair of marker bits. For example,
                // PendingDownload sets 0x4000000 and any other state sets 0x2000000; the latter
                // later allows the PendingUpdate test.
                long stateFlags = dirtyFlags & 0x109L;
                if (stateFlags != 0L) {
                    isPendingDownload = packageState == PackageState.PendingDownload;
                    boolean isInvalid = packageState == PackageState.Invalid;
                    isCorrupted = packageState == PackageState.Corrupted;
                    boolean isToDelete = packageState == PackageState.ToDelete;
                    isToValidate = packageState == PackageState.ToValidate;
                    if (stateFlags != 0L) {
                        if (isPendingDownload) {
                            dirtyFlags |= 0x4000000L;
                        } else {
                            dirtyFlags |= 0x2000000L;
                        }
                    }
                    if ((dirtyFlags & 0x109L) != 0L) {
                        if (isInvalid) {
                            dirtyFlags |= 0x100000L;
                        } else {
                            dirtyFlags |= 0x80000L;
                        }
                    }
                    if ((dirtyFlags & 0x109L) != 0L) {
                        if (isCorrupted) {
                            dirtyFlags |= 0x10000000000L;
                        } else {
                            dirtyFlags |= 0x8000000000L;
                        }
                    }
                    if ((dirtyFlagsHigh & 0x22L) != 0L) {
                        if (isCorrupted) {
                            dirtyFlags |= 0x1000000000000L;
                        } else {
                            dirtyFlags |= 0x800000000000L;
                        }
                    }
                    if ((dirtyFlags & 0x200002000000000L) != 0L) {
                        if (isCorrupted) {
                            dirtyFlags |= 0x1000000000000000L;
                        } else {
                            dirtyFlags |= 0x800000000000000L;
                        }
                    }
                    if ((dirtyFlags & 0x109L) != 0L) {
                        if (isToDelete) {
                            dirtyFlags |= 0x4000000000000L;
                        } else {
                            dirtyFlags |= 0x2000000000000L;
                        }
                    }
                    if ((dirtyFlags & 0x109L) != 0L) {
                        if (isToValidate) {
                            dirtyFlags |= 0x100000000000L;
                        } else {
                            dirtyFlags |= 0x80000000000L;
                        }
                    }
                    // One row per state: with the state Invalid, progressLabel becomes VISIBLE and
                    // statusText, detailText and countText become GONE.
                    invalidVisibility = isInvalid ? View.VISIBLE : View.GONE;
                    corruptedVisibility = isCorrupted ? View.VISIBLE : View.GONE;
                    toDeleteVisibility = isToDelete ? View.VISIBLE : View.GONE;
                    if (isToValidate) {
                        toValidateVisibility = View.VISIBLE;
                    } else {
                        toValidateVisibility = View.GONE;
                    }
                } else {
                    // These zeros never reach a view, because the setters are guarded by the same
                    // 0x109 mask.
                    invalidVisibility = 0;
                    toDeleteVisibility = 0;
                    isPendingDownload = false;
                    isToValidate = false;
                    corruptedVisibility = 0;
                    isCorrupted = false;
                    toValidateVisibility = 0;
                }
                // Marker 0x8000 means not downloading. It is the only case in which the later
                // Zipped test runs.
                long downloadingFlags = dirtyFlags & 0x149L;
                if (downloadingFlags != 0L) {
                    isDownloading = packageState == PackageState.Downloading;
                    if (downloadingFlags != 0L) {
                        if (isDownloading) {
                            dirtyFlags |= 0x10000L;
                        } else {
                            dirtyFlags |= 0x8000L;
                        }
                    }
                } else {
                    isDownloading = false;
                }
                // Marker 0x20000000, not ToUpdate, allows the IsDownloaded test. Marker
                // 0x10000000000000, ToUpdate, is one reason to read hasAvailable.
                long updateFlags = dirtyFlags & 0x12bL;
                if (updateFlags != 0L) {
                    isToUpdate = packageState == PackageState.ToUpdate;
                    if (updateFlags != 0L) {
                        if (isToUpdate) {
                            dirtyFlags |= 0x10000000L;
                        } else {
                            dirtyFlags |= 0x8000000L;
                        }
                    }
                    if ((dirtyFlags & 0x109L) != 0L) {
                        if (isToUpdate) {
                            dirtyFlags |= 0x40000000L;
                        } else {
                            dirtyFlags |= 0x20000000L;
                        }
                    }
                    if ((dirtyFlags & 0x129L) != 0L) {
                        if (isToUpdate) {
                            dirtyFlags |= 0x10000000000000L;
                        } else {
                            dirtyFlags |= 0x8000000000000L;
                        }
                    }
                } else {
                    isToUpdate = false;
                }
                // Marker 0x400000000000 records IsAvailable and is another reason to read
                // hasAvailable.
                if ((dirtyFlags & 0x13bL) != 0L) {
                    isStateAvailable = packageState == PackageState.IsAvailable;
                    if ((dirtyFlags & 0x139L) != 0L) {
                        if (isStateAvailable) {
                            dirtyFlags |= 0x400000000000L;
                        } else {
                            dirtyFlags |= 0x200000000000L;
                        }
                    }
                    if ((dirtyFlags & 0x12bL) != 0L) {
                        if (isStateAvailable) {
                            dirtyFlags |= 0x100000000000000L;
                        } else {
                            dirtyFlags |= 0x80000000000000L;
                        }
                    }
                } else {
                    isStateAvailable = false;
                }
            } else {
                packageState = null;
                isToUpdate = false;
                isStateAvailable = false;
                isToValidate = false;
                invalidVisibility = 0;
                isPendingDownload = false;
                isDownloading = false;
                corruptedVisibility = 0;
                isCorrupted = false;
                toValidateVisibility = 0;
                toDeleteVisibility = 0;
            }
            // A null item or null value unboxes to false, so timeText is GONE unless the item
            // reports full.
            long isFullFlags = dirtyFlags & 0x111L;
            if (isFullFlags != 0L) {
                if (item != null) {
                    isFullObservable = item.isFull();
                } else {
                    isFullObservable = null;
                }
                updateRegistration(4, isFullObservable);
                if (isFullObservable != null) {
                    isFullValue = isFullObservable.getValue();
                } else {
                    isFullValue = null;
                }
                boolean isFull = ViewDataBinding.safeUnbox(isFullValue);
                if (isFullFlags != 0L) {
                    if (isFull) {
                        dirtyFlags |= 0x40000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                    }
                }
                if (!isFull) {
                    timeTextVisibility = View.GONE;
                } else {
                    timeTextVisibility = View.VISIBLE;
                }
            } else {
                isFullObservable = null;
                isFullValue = null;
                timeTextVisibility = 0;
            }
            // For example, a progress value of 42 gives a bar value of 42 and the hint text 42%. A
            // null value leaves the bar at 0.
            if ((dirtyFlags & 0x141L) != 0L) {
                if (item != null) {
                    progressObservable = item.getDownloadProgress();
                } else {
                    progressObservable = null;
                }
                updateRegistration(6, progressObservable);
                if (progressObservable != null) {
                    progressValue = progressObservable.getValue();
                } else {
                    progressValue = null;
                }
                String progressString;
                if (progressValue != null) {
                    progressString = progressValue.toString();
                } else {
                    progressString = null;
                }
                progress = ViewDataBinding.safeUnbox(progressValue);
                progressText = progressString + "%";
            } else {
                progressText = null;
                progressObservable = null;
                progressValue = null;
                progress = 0;
            }
            // Only the expanded value is read here; a null observable or value gives false.
            if ((dirtyFlags & 0x181L) != 0L) {
                ObservableValue<Boolean> expandedObservable;
                if (item != null) {
                    expandedObservable = item.getExpanded();
                } else {
                    expandedObservable = null;
                }
                updateRegistration(7, expandedObservable);
                indeterminate = ViewDataBinding.safeUnbox(expandedObservable != null ? expandedObservable.getValue() : null);
            } else {
                indeterminate = false;
            }
            // Marker 0x1000000000 means a package is present, and it alone permits the buildKey
            // call below.
            long packageFlags = dirtyFlags & 0x101L;
            if (packageFlags != 0L) {
                if (item != null) {
                    softwarePackage = item.getSync();
                } else {
                    softwarePackage = null;
                }
                hasPackage = softwarePackage != null;
                if (packageFlags != 0L) {
                    if (hasPackage) {
                        dirtyFlags |= 0x1000000000L;
                    } else {
                        dirtyFlags |= 0x800000000L;
                    }
                }
            } else {
                softwarePackage = null;
                hasPackage = false;
            }
        } else {
            // No observable bit is dirty, so every view write below is skipped and these defaults
            // are never shown.
            packageState = null;
            progressText = null;
            softwarePackage = null;
            isFullObservable = null;
            isFullValue = null;
            progressObservable = null;
            progressValue = null;
            title = null;
            timeTextVisibility = 0;
            indeterminate = false;
            toValidateVisibility = 0;
            toDeleteVisibility = 0;
            invalidVisibility = 0;
            isPendingDownload = false;
            isDownloading = false;
            corruptedVisibility = 0;
            progress = 0;
            isToUpdate = false;
            isStateAvailable = false;
            hasPackage = false;
            isToValidate = false;
            isCorrupted = false;
        }
        boolean isDownloadingOrZipped;
        if ((dirtyFlags & 0x8000L) != 0L && packageState == PackageState.Zipped) {
            isDownloadingOrZipped = true;
        } else {
            isDownloadingOrZipped = false;
        }
        Boolean availableValue;
        ObservableValue<Boolean> availableObservable;
        // reused below for several combined conditions
        boolean availableCondition;
        // hasAvailable is read only when a branch needs it: the state is IsAvailable or ToUpdate.
        // availableCondition starts as its negation, so a null value counts as not available.
        if ((dirtyFlags & 0x110400010000000L) != 0L) {
            if (item != null) {
                availableObservable = item.getHasAvailable();
            } else {
                availableObservable = null;
            }
            updateRegistration(5, availableObservable);
            if (availableObservable != null) {
                availableValue = availableObservable.getValue();
            } else {
                availableValue = null;
            }
            if ((dirtyFlags & 0x10400000000000L) != 0L) {
                availableCondition = !ViewDataBinding.safeUnbox(availableValue);
            } else {
                availableCondition = false;
            }
        } else {
            availableValue = null;
            availableObservable = null;
            availableCondition = false;
        }
        boolean isPendingUpdateOrDownload;
        // PendingUpdate is tested only when the state is not PendingDownload. The pending block
        // adds PendingDownload, so errorText shows for either one.
        if ((dirtyFlags & 0x2000000L) != 0L && packageState == PackageState.PendingUpdate) {
            isPendingUpdateOrDownload = true;
        } else {
            isPendingUpdateOrDownload = false;
        }
        // buildKey is called only when the item's package is non-null.
        String packageKey = (dirtyFlags & 0x1000000000L) != 0L && softwarePackage != null ? softwarePackage.buildKey() : null;
        boolean isDownloadedOrToUpdate;
        if ((dirtyFlags & 0x20000000L) != 0L && packageState == PackageState.IsDownloaded) {
            isDownloadedOrToUpdate = true;
        } else {
            isDownloadedOrToUpdate = false;
        }
        // Marker 0x400000 means downloading or zipped. It triggers the fresh progress read further
        // down.
        long progressFlags = dirtyFlags & 0x149L;
        int progressBarVisibility;
        if (progressFlags != 0L) {
            if (isDownloading) {
                isDownloadingOrZipped = true;
            }
            if (progressFlags != 0L) {
                if (isDownloadingOrZipped) {
                    dirtyFlags |= 0x400000L;
                } else {
                    dirtyFlags |= 0x200000L;
                }
            }
            if ((dirtyFlags & 0x109L) != 0L) {
                if (isDownloadingOrZipped) {
                    dirtyFlags |= 0x100000000L;
                } else {
                    dirtyFlags |= 0x80000000L;
                }
            }
            if ((dirtyFlags & 0x109L) != 0L) {
                progressBarVisibility = isDownloadingOrZipped ? View.VISIBLE : View.GONE;
            } else {
                progressBarVisibility = 0;
            }
        } else {
            isDownloadingOrZipped = false;
            progressBarVisibility = 0;
        }
        // errorText uses pendingVisibility, VISIBLE for PendingDownload or PendingUpdate.
        // isDownloadedOrToUpdate becomes true for IsDownloaded or ToUpdate.
        long pendingFlags = dirtyFlags & 0x109L;
        int pendingVisibility;
        if (pendingFlags != 0L) {
            if (isPendingDownload) {
                isPendingUpdateOrDownload = true;
            }
            if (isToUpdate) {
                isDownloadedOrToUpdate = true;
            }
            if (pendingFlags != 0L) {
                if (isPendingUpdateOrDownload) {
                    dirtyFlags |= 0x400000000L;
                } else {
                    dirtyFlags |= 0x200000000L;
                }
            }
            if ((dirtyFlags & 0x109L) != 0L) {
                if (isDownloadedOrToUpdate) {
                    dirtyFlagsHigh |= 0x10L;
                } else {
                    dirtyFlagsHigh |= 0x8L;
                }
            }
            pendingVisibility = isPendingUpdateOrDownload ? View.VISIBLE : View.GONE;
        } else {
            pendingVisibility = 0;
            isDownloadedOrToUpdate = false;
        }
        // updateAvailable is ToUpdate and hasAvailable; stateAvailable is IsAvailable and
        // hasAvailable. For example, ToUpdate with hasAvailable null gives false for both.
        long actionFlags = dirtyFlags & 0x12bL;
        boolean updateAvailable;
        boolean stateAvailable;
        if (actionFlags != 0L) {
            Boolean updateValue = isToUpdate ? ViewDataBinding.safeUnbox(availableValue) : false;
            Boolean stateValue = isStateAvailable ? ViewDataBinding.safeUnbox(availableValue) : false;
            updateAvailable = ViewDataBinding.safeUnbox(updateValue);
            stateAvailable = ViewDataBinding.safeUnbox(stateValue);
            if (actionFlags != 0L) {
                if (updateAvailable) {
                    dirtyFlags |= 0x400000000000000L;
                } else {
                    dirtyFlags |= 0x200000000000000L;
                }
            }
            if ((dirtyFlags & 0x12bL) != 0L) {
                if (stateAvailable) {
                    dirtyFlags |= 0x4000000000L;
                } else {
                    dirtyFlags |= 0x2000000000L;
                }
            }
        } else {
            updateAvailable = false;
            stateAvailable = false;
        }
        String packageText;
        // With no package the summary is set to an empty text; otherwise it shows the key built
        // above.
        if ((dirtyFlags & 0x101L) != 0L) {
            packageText = !hasPackage ? "" : packageKey;
        } else {
            packageText = null;
        }
        // stateNotAvailable is IsAvailable with hasAvailable not true. High markers 0x40 and 0x20
        // record its two outcomes.
        long stateNotAvailableFlags = dirtyFlags & 0x139L;
        boolean stateNotAvailable;
        if (stateNotAvailableFlags != 0L) {
            stateNotAvailable = ViewDataBinding.safeUnbox(Boolean.valueOf(isStateAvailable ? availableCondition : false));
            if (stateNotAvailableFlags != 0L) {
                if (stateNotAvailable) {
                    dirtyFlagsHigh |= 0x40L;
                } else {
                    dirtyFlagsHigh |= 0x20L;
                }
            }
        } else {
            stateNotAvailable = false;
        }
        // updateNotAvailable is ToUpdate with hasAvailable not true. High markers 0x4 and 0x2
        // record its outcomes.
        long updateNotAvailableFlags = dirtyFlags & 0x129L;
        boolean updateNotAvailable;
        if (updateNotAvailableFlags != 0L) {
            updateNotAvailable = ViewDataBinding.safeUnbox(Boolean.valueOf(isToUpdate ? availableCondition : false));
            if (updateNotAvailableFlags != 0L) {
                if (updateNotAvailable) {
                    dirtyFlagsHigh |= 0x4L;
                } else {
                    dirtyFlagsHigh |= 0x2L;
                }
            }
        } else {
            updateNotAvailable = false;
        }
        boolean progressKnown;
        // Reads the progress afresh when downloading or zipped. progressKnown is progress >= 0, so
        // a value of -1 hides the hint.
        if ((dirtyFlags & 0x400000L) != 0L) {
            ObservableValue<Integer> currentProgress = item != null ? item.getDownloadProgress() : progressObservable;
            updateRegistration(6, currentProgress);
            progress = ViewDataBinding.safeUnbox(currentProgress != null ? currentProgress.getValue() : progressValue);
            progressKnown = progress >= 0;
        } else {
            progressKnown = false;
        }
        // Runs once the high markers from the two not-available tests exist in this pass. It sets
        // the corrupted-branch bits that the later hasAvailable reread and corruptedAvailable
        // depend on.
        if ((dirtyFlags & 0x200002000000000L) != 0L || (dirtyFlagsHigh & 0x22L) != 0L) {
            isCorrupted = packageState == PackageState.Corrupted;
            if ((dirtyFlags & 0x109L) != 0L) {
                if (isCorrupted) {
                    dirtyFlags |= 0x10000000000L;
                } else {
                    dirtyFlags |= 0x8000000000L;
                }
            }
            if ((dirtyFlagsHigh & 0x22L) != 0L) {
                if (isCorrupted) {
                    dirtyFlags |= 0x1000000000000L;
                } else {
                    dirtyFlags |= 0x800000000000L;
                }
            }
            if ((dirtyFlags & 0x200002000000000L) != 0L) {
                if (isCorrupted) {
                    dirtyFlags |= 0x1000000000000000L;
                } else {
                    dirtyFlags |= 0x800000000000000L;
                }
            }
        }
        // cancelButton is VISIBLE for ToValidate, IsDownloaded or ToUpdate, and GONE for every
        // other state.
        long validateFlags = dirtyFlags & 0x109L;
        int cancelButtonVisibility;
        if (validateFlags != 0L) {
            if (isDownloadedOrToUpdate) {
                isToValidate = true;
            }
            if (validateFlags != 0L) {
                if (isToValidate) {
                    dirtyFlagsHigh |= 0x100L;
                } else {
                    dirtyFlagsHigh |= 0x80L;
                }
            }
            if (!isToValidate) {
                cancelButtonVisibility = View.GONE;
            } else {
                cancelButtonVisibility = View.VISIBLE;
            }
        } else {
            cancelButtonVisibility = 0;
        }
        // The hint needs both downloading or zipped and a known progress. Downloading at 37 shows
        // it, Zipped at -1 hides it, and IsAvailable always hides it.
        long hintFlags = dirtyFlags & 0x149L;
        int hintVisibility;
        if (hintFlags != 0L) {
            if (!isDownloadingOrZipped) {
                progressKnown = false;
            }
            if (hintFlags != 0L) {
                if (progressKnown) {
                    dirtyFlags |= 0x4000000000000000L;
                } else {
                    dirtyFlags |= 0x2000000000000000L;
                }
            }
            if (!progressKnown) {
                hintVisibility = View.GONE;
            } else {
                hintVisibility = View.VISIBLE;
            }
        } else {
            hintVisibility = 0;
        }
        // A second hasAvailable read for the corrupted branch, keeping the values already found
        // when the item is null.
        if ((dirtyFlags & 0x1001000000000000L) != 0L) {
            if (item != null) {
                availableObservable = item.getHasAvailable();
            }
            updateRegistration(5, availableObservable);
            if (availableObservable != null) {
                availableValue = availableObservable.getValue();
            }
            if ((dirtyFlags & 0x1000000000000L) != 0L) {
                availableCondition = !ViewDataBinding.safeUnbox(availableValue);
            }
        }
        // From here availableCondition can be true only when the state is Corrupted and
        // hasAvailable is not true.
        if ((dirtyFlagsHigh & 0x22L) == 0L || !isCorrupted) {
            availableCondition = false;
        }
        boolean corruptedAvailable;
        // corruptedAvailable is Corrupted and hasAvailable. It is guarded by markers meaning that
        // updateAvailable or stateAvailable is false.
        if ((dirtyFlags & 0x200002000000000L) != 0L) {
            corruptedAvailable = ViewDataBinding.safeUnbox(Boolean.valueOf(isCorrupted ? ViewDataBinding.safeUnbox(availableValue) : false));
        } else {
            corruptedAvailable = false;
        }
        // availableOrCorrupted becomes (IsAvailable or Corrupted) and hasAvailable.
        // corruptedAvailable is then widened to include ToUpdate and hasAvailable.
        long availableFlags = dirtyFlags & 0x12bL;
        boolean availableOrCorrupted;
        if (availableFlags != 0L) {
            if (stateAvailable) {
                availableOrCorrupted = true;
            } else {
                availableOrCorrupted = corruptedAvailable;
            }
            if (updateAvailable) {
                corruptedAvailable = true;
            }
            if (availableFlags != 0L) {
                if (availableOrCorrupted) {
                    dirtyFlags |= 0x40000000000000L;
                } else {
                    dirtyFlags |= 0x20000000000000L;
                }
            }
            if ((dirtyFlags & 0x12bL) != 0L) {
                if (corruptedAvailable) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
        } else {
            corruptedAvailable = false;
            availableOrCorrupted = false;
        }
        // closeButton shows for ToUpdate or Corrupted when hasAvailable is not true. It uses
        // availableCondition before the widening below.
        long closeFlags = dirtyFlags & 0x129L;
        int closeButtonVisibility;
        if (closeFlags != 0L) {
            boolean showClose;
            if (updateNotAvailable) {
                showClose = true;
            } else {
                showClose = availableCondition;
            }
            if (closeFlags != 0L) {
                if (showClose) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
            closeButtonVisibility = showClose ? View.VISIBLE : View.GONE;
        } else {
            closeButtonVisibility = 0;
        }
        // Adds IsAvailable without hasAvailable to availableCondition. High marker 0x1 then means
        // the stop button may show and isFull must be read.
        long stopConditionFlags = dirtyFlags & 0x139L;
        if (stopConditionFlags != 0L) {
            if (stateNotAvailable) {
                availableCondition = true;
            }
            if (stopConditionFlags != 0L) {
                if (availableCondition) {
                    dirtyFlagsHigh |= 0x1L;
                } else {
                    dirtyFlags |= 0x8000000000000000L;
                }
            }
        } else {
            availableCondition = false;
        }
        boolean notOffline;
        // Offline is read only if availableOrCorrupted or the widened corruptedAvailable is true.
        // A null observable counts as online, so notOffline becomes true.
        if ((dirtyFlags & 0x40000000001000L) != 0L) {
            ObservableValue<Boolean> offlineObservable;
            if (item != null) {
                offlineObservable = item.isOffline();
            } else {
                offlineObservable = null;
            }
            updateRegistration(1, offlineObservable);
            notOffline = !ViewDataBinding.safeUnbox(offlineObservable != null ? offlineObservable.getValue() : offlineValue);
        } else {
            notOffline = false;
        }
        boolean notFull;
        // isFull is read afresh only when high marker 0x1 shows that availableCondition holds.
        if ((dirtyFlagsHigh & 0x1L) != 0L) {
            ObservableValue<Boolean> currentIsFull = item != null ? item.isFull() : isFullObservable;
            updateRegistration(4, currentIsFull);
            boolean isFull = ViewDataBinding.safeUnbox(currentIsFull != null ? currentIsFull.getValue() : isFullValue);
            if ((dirtyFlags & 0x111L) != 0L) {
                if (isFull) {
                    dirtyFlags |= 0x40000L;
                } else {
                    dirtyFlags |= 0x20000L;
                }
            }
            notFull = !isFull;
        } else {
            notFull = false;
        }
        // Sync shows for (ToUpdate or Corrupted) with hasAvailable and online. Retry shows for
        // (IsAvailable or Corrupted) with hasAvailable and online. For example, Corrupted,
        // available and online shows both.
        long buttonFlags = dirtyFlags & 0x12bL;
        int syncButtonVisibility;
        int retryButtonVisibility;
        if (buttonFlags != 0L) {
            boolean showSync;
            if (corruptedAvailable) {
                showSync = notOffline;
            } else {
                showSync = false;
            }
            if (!availableOrCorrupted) {
                notOffline = false;
            }
            if (buttonFlags != 0L) {
                if (showSync) {
                    dirtyFlags |= 0x1000000L;
                } else {
                    dirtyFlags |= 0x800000L;
                }
            }
            if ((dirtyFlags & 0x12bL) != 0L) {
                if (notOffline) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
            syncButtonVisibility = showSync ? View.VISIBLE : View.GONE;
            if (!notOffline) {
                retryButtonVisibility = View.GONE;
            } else {
                retryButtonVisibility = View.VISIBLE;
            }
        } else {
            syncButtonVisibility = 0;
            retryButtonVisibility = 0;
        }
        // Stop shows when availableCondition holds and the item is not full. For example,
        // IsAvailable without hasAvailable and full=false shows it, and full=true hides it.
        long stopFlags = dirtyFlags & 0x139L;
        int stopButtonVisibility;
        if (stopFlags != 0L) {
            if (!availableCondition) {
                notFull = false;
            }
            if (stopFlags != 0L) {
                if (notFull) {
                    dirtyFlags |= 0x40000000000L;
                } else {
                    dirtyFlags |= 0x20000000000L;
                }
            }
            stopButtonVisibility = notFull ? View.VISIBLE : View.GONE;
        } else {
            stopButtonVisibility = 0;
        }
        // Listeners are attached only on a full invalidation. Ordinary item or field changes never
        // rewire them.
        if ((0x100L & dirtyFlags) != 0L) {
            cancelButton.setOnClickListener(updateClickListener);
            retryButton.setOnClickListener(pauseClickListener);
            stopButton.setOnClickListener(cancelClickListener);
            syncButton.setOnClickListener(openClickListener);
            closeButton.setOnClickListener(resumeClickListener);
        }
        // Every state-only visibility shares mask 0x109. Their values were all computed under that
        // same mask in this pass.
        if ((dirtyFlags & 0x109L) != 0L) {
            cancelButton.setVisibility(cancelButtonVisibility);
            statusText.setVisibility(corruptedVisibility);
            progressLabel.setVisibility(invalidVisibility);
            detailText.setVisibility(toDeleteVisibility);
            countText.setVisibility(toValidateVisibility);
            errorText.setVisibility(pendingVisibility);
            progressBar.setVisibility(progressBarVisibility);
        }
        // Retry and sync also depend on the offline and hasAvailable bits, hence the wider 0x12b.
        if ((dirtyFlags & 0x12bL) != 0L) {
            retryButton.setVisibility(retryButtonVisibility);
            syncButton.setVisibility(syncButtonVisibility);
        }
        if ((dirtyFlags & 0x139L) != 0L) {
            stopButton.setVisibility(stopButtonVisibility);
        }
        if ((dirtyFlags & 0x129L) != 0L) {
            closeButton.setVisibility(closeButtonVisibility);
        }
        if ((0x111L & dirtyFlags) != 0L) {
            timeText.setVisibility(timeTextVisibility);
        }
        if ((0x181L & dirtyFlags) != 0L) {
            progressBar.setIndeterminate(indeterminate);
        }
        // The bar value and the percentage text change together, both driven by the progress bit.
        if ((0x141L & dirtyFlags) != 0L) {
            progressBar.setProgress(progress);
            TextViewBindingAdapter.setText(this.hintText, progressText);
        }
        if ((dirtyFlags & 0x149L) != 0L) {
            hintText.setVisibility(hintVisibility);
        }
        // The package summary depends only on the item itself, so just item or full-rebind bits
        // refresh it.
        if ((0x101L & dirtyFlags) != 0L) {
            TextViewBindingAdapter.setText(this.summaryText, packageText);
        }
        // title was read under this same 0x105 mask, so it is current whenever this write runs.
        if ((dirtyFlags & 0x105L) != 0L) {
            TextViewBindingAdapter.setText(this.messageText, title);
        }
    }

    /**
     * Ids come from the listeners: cancelButton sends 1, syncButton 2, closeButton 3, retryButton
     * 4 and stopButton 5. Each emits true on a subject taken from the current item.
     */
    @Override
    public final void onClick(int clickId, View view) {
        switch (clickId) {
            case 1: {
                // localize variables for thread safety
                SynchronisationItem state = this.mItem;
                // With no item or no subject, the click is dropped and nothing is emitted.
                if (state != null) {
                    PublishSubject<Boolean> subject = state.getDeleteSubject();
                    if (subject != null) {
                        subject.onNext(true);
                    }
                }
                break;
            }
            // Ids 2 and 3 both emit on the update subject, so the sync and close buttons trigger
            // the same event.
            case 2: {
                // localize variables for thread safety
                SynchronisationItem state = this.mItem;
                if (state != null) {
                    PublishSubject<Boolean> subject = state.getUpdateSubject();
                    if (subject != null) {
                        subject.onNext(true);
                    }
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                SynchronisationItem state = this.mItem;
                if (state != null) {
                    PublishSubject<Boolean> subject = state.getUpdateSubject();
                    if (subject != null) {
                        subject.onNext(true);
                    }
                }
                break;
            }
            // Ids 4 and 5 both emit on the install subject, so the retry and stop buttons trigger
            // the same event.
            case 4: {
                // localize variables for thread safety
                SynchronisationItem state = this.mItem;
                if (state != null) {
                    PublishSubject<Boolean> subject = state.getInstallSubject();
                    if (subject != null) {
                        subject.onNext(true);
                    }
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                SynchronisationItem state = this.mItem;
                if (state != null) {
                    PublishSubject<Boolean> subject = state.getInstallSubject();
                    if (subject != null) {
                        subject.onNext(true);
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
