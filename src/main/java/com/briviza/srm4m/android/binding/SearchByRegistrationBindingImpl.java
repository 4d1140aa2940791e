/*
 * Binds a SearchViewModel to the search-by-registration section. The registration input, error
 * message, search mode, loading flag and selected aircraft are each watched as an ObservableValue,
 * and a change to any of them sets a dirty bit and requests a rebind. executeBindings reads the
 * bits once, re-reads only the observables they cover, and pushes text and visibility into the
 * views. Text typed into the input goes back to the model through an inverse listener. A click on
 * the search button emits BY_REGISTRATION on the model's search-mode subject. The dirty-flag field
 * is shared by every setter and callback, and it is only changed while holding this object's lock.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.R;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briviza.srm4m.android.app.search.SearchViewModel;
import com.briviza.srm4m.android.generated.callback.SearchClickListener;
import com.briviza.srm4m.android.msn.SerializableMSN;
import com.briviza.srm4m.model.ObservableValue;
import com.briviza.srm4m.core.sync.SearchMode;

import io.reactivex.subjects.PublishSubject;

public class SearchByRegistrationBindingImpl extends SearchSectionBinding implements SearchClickListener.ClickHandler {

    /**
     * There are no included sub-layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views with no binding expression are found by id and placed in slots 6–8, after the
        // tagged views in slots 0–5.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 6);
        sViewsWithIds.put(com.briviza.srm4m.official.frontend_android.R.id.userInputQuestionLabel, 7);
        sViewsWithIds.put(com.briviza.srm4m.official.frontend_android.R.id.registrationRecyclerView, 8);
    }
    /**
     * Built with this binding as the handler and source id 1. It is attached to the search button
     * only on the initial bind.
     */
    @Nullable
    private final View.OnClickListener mCallback1;
    // Dirty bits: 0x1-0x10 observed fields, 0x20 view model, 0x40 initial bind; higher bits track evaluated branches.
    private long mDirtyFlags = -1L;

    private SearchByRegistrationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts each slot of the mapped array to the view type the parent expects. The 5 is the
        // number of observable slots, 0–4, that updateRegistration and onFieldChange use.
        super(bindingComponent, root, 5
                , (TextView) bindings[3]
                , (CardView) bindings[5]
                , (TextView) bindings[4]
                , (Button) bindings[2]
                , (EditText) bindings[1]
                , (ConstraintLayout) bindings[0]
                , (RecyclerView) bindings[8]
                , (NestedScrollView) bindings[6]
                , (TextView) bindings[7]
                );
        // Clears the tags that mapBindings used to find the bound views. setRootTag then tags the
        // root so the binding can be looked up from that view.
        this.titleLabel.setTag(null);
        this.cardView.setTag(null);
        this.resultText.setTag(null);
        this.searchButton.setTag(null);
        this.searchInput.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        mCallback1 = new SearchClickListener(this, 1);
        // Marks everything dirty, so the first executeBindings fills every view and attaches both
        // listeners.
        invalidateAll();
    }

    public SearchByRegistrationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine is the size of the bindings array: six tagged views and three found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, replacing the initial -1. The 0x40 bit alone is
                // enough because every mask in executeBindings includes it. For example, 0x40 &
                // 0x61 and 0x40 & 0x7e are both non-zero, so the input text and every visibility
                // are refreshed.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A non-zero value means a change has been recorded that executeBindings has not yet
            // consumed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 7 is recognised. Any other id returns false and leaves the binding
        // unchanged. An object that is not a SearchViewModel throws ClassCastException at the
        // cast.
        switch(variableId) {
            case 7 :
                setSearchViewModel((SearchViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    @Override
    public void setSearchViewModel(@Nullable SearchViewModel searchViewModel) {
        this.viewModel = searchViewModel;
        synchronized(this) {
            // The 0x20 bit makes executeBindings re-read all five observables and re-register them
            // against the new model. With a null model, both texts become null, and the title,
            // card and error text become GONE.
            mDirtyFlags |= 0x20L;
        }
        // Notifies listeners of this binding's own property 7 before the rebind.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that updateRegistration used, so slots 0–4 map to bits 0x1–0x10
        // in order: input, error message, search mode, loading, selected aircraft.
        switch (localFieldId) {
            case 0 :
                return onSearchTextChanged((ObservableValue<String>) object, fieldId);
            case 1 :
                return onSearchHintChanged((ObservableValue<String>) object, fieldId);
            case 2 :
                return onSearchModeChanged((ObservableValue<SearchMode>) object, fieldId);
            case 3 :
                return onEnabledChanged((ObservableValue<Boolean>) object, fieldId);
            case 4 :
                return onSelectedItemChanged((ObservableValue<SerializableMSN>) object, fieldId);
        }
        // A slot outside 0–4 reports no change.
        return false;
    }
    private boolean onSearchTextChanged(ObservableValue<String> SearchViewModelMsnInput, int fieldId) {
        // Only change notifications with field id 0 set a dirty bit. Any other id returns false
        // and causes no rebind, and the four handlers below follow the same rule.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onSearchHintChanged(ObservableValue<String> SearchViewModelErrorMessage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onSearchModeChanged(ObservableValue<SearchMode> SearchViewModelSearchMode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * The 0x8 bit feeds both the result visibility and the error-text visibility, but neither
     * text.
     */
    private boolean onEnabledChanged(ObservableValue<Boolean> SearchViewModelLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * The 0x10 bit affects only the title and card visibility.
     */
    private boolean onSelectedItemChanged(ObservableValue<SerializableMSN> SearchViewModelSelectedAircraft, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // The snapshot is taken and the field cleared under the lock. A change that arrives
            // while the views are being updated sets fresh bits and schedules another pass, so it
            // is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        SearchViewModel searchViewModel = this.viewModel;
        String searchViewModelMsnInputGet;
        String searchViewModelErrorMessageGet;
        boolean errorMessageEmpty;
        boolean searchViewModelLoadingGet;
        int resultVisibility;
        // 0x7f covers every input bit. When none is set, nothing is read and every view step below
        // is skipped.
        if ((dirtyFlags & 0x7fL) != 0L) {
            // 0x61 covers the input text, the model and the initial bind. For example, a change to
            // the error message alone (0x2) skips this block, so the input box is not rewritten
            // while the user types.
            if ((dirtyFlags & 0x61L) != 0L) {
                ObservableValue<String> searchViewModelMsnInput;
                if (searchViewModel != null) {
                    searchViewModelMsnInput = searchViewModel.getRegistrationInput();
                } else {
                    searchViewModelMsnInput = null;
                }
                // Re-points slot 0 at the current observable, so the old model's observable no
                // longer triggers rebinds. A null observable leaves the slot unregistered.
                updateRegistration(0, searchViewModelMsnInput);
                if (searchViewModelMsnInput != null) {
                    searchViewModelMsnInputGet = searchViewModelMsnInput.getValue();
                } else {
                    searchViewModelMsnInputGet = null;
                }
            } else {
                searchViewModelMsnInputGet = null;
            }
            // 0x7e is every bit except the input text. All four remaining observables are read
            // together because the visibilities combine their values.
            if ((dirtyFlags & 0x7eL) != 0L) {
                ObservableValue<String> searchViewModelErrorMessage;
                ObservableValue<SearchMode> searchViewModelSearchMode;
                ObservableValue<Boolean> searchViewModelLoading;
                ObservableValue<SerializableMSN> searchViewModelSelectedAircraft;
                if (searchViewModel != null) {
                    searchViewModelErrorMessage = searchViewModel.getErrorMessage();
                    searchViewModelSearchMode = searchViewModel.getSearchMode();
                    searchViewModelLoading = searchViewModel.getLoading();
                    searchViewModelSelectedAircraft = searchViewModel.getSelectedAircraft();
                } else {
                    searchViewModelSearchMode = null;
                    searchViewModelErrorMessage = null;
                    searchViewModelLoading = null;
                    searchViewModelSelectedAircraft = null;
                }
                // Slots 1–4 are re-registered whenever this block runs, matching dirty bits
                // 0x2–0x10.
                updateRegistration(1, searchViewModelErrorMessage);
                updateRegistration(2, searchViewModelSearchMode);
                updateRegistration(3, searchViewModelLoading);
                updateRegistration(4, searchViewModelSelectedAircraft);
                if (searchViewModelErrorMessage != null) {
                    searchViewModelErrorMessageGet = searchViewModelErrorMessage.getValue();
                } else {
                    searchViewModelErrorMessageGet = null;
                }
                SearchMode searchViewModelSearchModeGet = searchViewModelSearchMode != null ? searchViewModelSearchMode.getValue() : null;
                Boolean searchViewModelLoadingValue = searchViewModelLoading != null ? searchViewModelLoading.getValue() : null;
                SerializableMSN searchViewModelSelectedAircraftGet = searchViewModelSelectedAircraft != null ? searchViewModelSelectedAircraft.getValue() : null;
                // Only the exact string "" sets errorMessageEmpty. A null message counts as not
                // empty, so it follows the same visibility path as real text.
                if (searchViewModelErrorMessageGet != null) {
                    errorMessageEmpty = searchViewModelErrorMessageGet.equals("");
                } else {
                    errorMessageEmpty = false;
                }
                // Records the outcome in the local copy: 0x400 for an empty message, 0x200
                // otherwise. The error-text step reads 0x200 again.
                if ((dirtyFlags & 0x6aL) != 0L) {
                    if (errorMessageEmpty) {
                        dirtyFlags |= 0x400L;
                    } else {
                        dirtyFlags |= 0x200L;
                    }
                }
                boolean searchByRegistration = searchViewModelSearchModeGet == SearchMode.BY_REGISTRATION;
                // A null loading value unboxes to false.
                searchViewModelLoadingGet = ViewDataBinding.safeUnbox(searchViewModelLoadingValue);
                // All four conditions must hold: mode is BY_REGISTRATION, an aircraft is selected,
                // the message equals "", and loading is true. For example, with mode
                // BY_REGISTRATION, an aircraft set, message "" and loading false, the result is
                // false and the title and card become GONE.
                boolean resultVisible = searchByRegistration & (searchViewModelSelectedAircraftGet != null & errorMessageEmpty & searchViewModelLoadingGet);
                if ((dirtyFlags & 0x7eL) != 0L) {
                    if (resultVisible) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }
                if (resultVisible) {
                    resultVisibility = View.VISIBLE;
                } else {
                    resultVisibility = View.GONE;
                }
            } else {
                // These defaults are never applied. Every view step that would use them needs a
                // bit from 0x7e, and any such bit would have taken the branch above.
                searchViewModelErrorMessageGet = null;
                resultVisibility = 0;
                searchViewModelLoadingGet = false;
                errorMessageEmpty = false;
            }
        } else {
            // No bit from 0x7f is set here, so none of these values reaches a view.
            searchViewModelMsnInputGet = null;
            searchViewModelErrorMessageGet = null;
            resultVisibility = 0;
            searchViewModelLoadingGet = false;
            errorMessageEmpty = false;
        }
        boolean errorTextHidden;
        // The error text starts as hidden when the 0x200 bit is set (message non-empty or null)
        // and loading is false.
        if ((dirtyFlags & 0x200L) != 0L && !searchViewModelLoadingGet) {
            errorTextHidden = true;
        } else {
            errorTextHidden = false;
        }
        // 0x6a covers the error message, loading, the model and the initial bind, which are the
        // inputs to the error-text visibility.
        long errorTextFlags = dirtyFlags & 0x6aL;
        int errorTextVisibility;
        if (errorTextFlags != 0L) {
            // An empty message also hides the text, so the error shows only when the message is
            // not "" and loading is true. For example, message "x" with loading true gives
            // VISIBLE, and message "" gives GONE whatever the loading flag is.
            if (errorMessageEmpty) {
                errorTextHidden = true;
            }
            if (errorTextFlags != 0L) {
                if (errorTextHidden) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
            if (errorTextHidden) {
                errorTextVisibility = View.GONE;
            } else {
                errorTextVisibility = View.VISIBLE;
            }
        } else {
            errorTextVisibility = 0;
        }
        if ((dirtyFlags & 0x7eL) != 0L) {
            // The title label and the card always share one visibility.
            this.titleLabel.setVisibility(resultVisibility);
            this.cardView.setVisibility(resultVisibility);
        }
        if ((dirtyFlags & 0x62L) != 0L) {
            // The message text is written even while it is hidden, so it is already current when
            // it becomes visible.
            TextViewBindingAdapter.setText(this.resultText, searchViewModelErrorMessageGet);
        }
        if ((dirtyFlags & 0x6aL) != 0L) {
            this.resultText.setVisibility(errorTextVisibility);
        }
        // Listeners are attached only when 0x40 is set, which means after invalidateAll and not on
        // every rebind.
        if ((dirtyFlags & 0x40L) != 0L) {
            this.searchButton.setOnClickListener(mCallback1);
            // Only the after-text-changed slot is filled, and it gets the inverse listener, so
            // each edit is written to the model.
            TextViewBindingAdapter.setTextWatcher(this.searchInput, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, searchTextListener);
        }
        if ((dirtyFlags & 0x61L) != 0L) {
            // A typed edit comes back here as a 0x1 change. TextViewBindingAdapter.setText leaves
            // the view alone when the text is unchanged, so this echo does not reset the input.
            TextViewBindingAdapter.setText(this.searchInput, searchViewModelMsnInputGet);
        }
    }

    // Writes the typed text back into searchViewModel.msnInput
    private InverseBindingListener searchTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // When no model or no input observable is attached, the typed text is not stored
            // anywhere.
            String text = TextViewBindingAdapter.getTextString(searchInput);
            SearchViewModel searchViewModel = SearchByRegistrationBindingImpl.this.viewModel;
            if (searchViewModel != null) {
                ObservableValue<String> searchViewModelMsnInput = searchViewModel.getRegistrationInput();
                if (searchViewModelMsnInput != null) {
                    searchViewModelMsnInput.setValue(text);
                }
            }
        }
    };

    @Override
    public final void onClick(int sourceId, View view) {
        SearchViewModel searchViewModel = this.viewModel;
        if (searchViewModel != null) {
            PublishSubject<SearchMode> searchViewModelSearchModeSubject = searchViewModel.getSearchModeSubject();
            if (searchViewModelSearchModeSubject != null) {
                searchViewModelSearchModeSubject.onNext(SearchMode.BY_REGISTRATION);
            }
        }
    }
}
