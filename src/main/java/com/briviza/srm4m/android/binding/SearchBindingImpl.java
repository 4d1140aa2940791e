/*
 * Binds the search layout to a SearchViewModel in both directions. Observable callbacks and
 * setSearchViewModel only OR a bit into the shared dirtyFlags under a lock and request a rebind.
 * executeBindings then takes the pending bits, re-reads the observables behind them, re-registers
 * listeners in seven slots and updates only the views whose mask matches. In the other direction,
 * two inverse listeners copy the typed text into the model's msn input and the spinner position
 * into its family index. The search button reaches onClick, which publishes SearchMode.BY_MSN.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.AdapterViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.R;
import android.util.SparseIntArray;
import android.view.View;

import com.briviza.srm4m.android.app.search.SearchViewModel;
import com.briviza.srm4m.android.app.search.tabs.ItemArrayAdapter;
import com.briviza.srm4m.android.generated.callback.SearchClickListener;
import com.briviza.srm4m.android.msn.SerializableMSN;
import com.briviza.srm4m.model.ObservableValue;
import com.briviza.srm4m.core.sync.SearchMode;

import io.reactivex.subjects.PublishSubject;

public class SearchBindingImpl extends SearchBinding implements SearchClickListener.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have ids but no binding expression; mapBindings puts each one at the paired
        // index, after the tagged views at indices 0 to 6.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 7);
        sViewsWithIds.put(com.briviza.srm4m.official.frontend_android.R.id.msn_label, 8);
        sViewsWithIds.put(com.briviza.srm4m.official.frontend_android.R.id.program_label, 9);
        sViewsWithIds.put(com.briviza.srm4m.official.frontend_android.R.id.msnRecyclerView, 10);
    }
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // Inverse Binding Event Handlers
    private InverseBindingListener searchInputandroidTextAttrChanged = new InverseBindingListener() {
        // Runs when the user edits searchInput and copies its current text into the model's
        // getMsnInput() observable; if the model or that observable is null, the edit is not
        // stored anywhere.
        @Override
        public void onChange() {
            // Inverse of viewModel.registrationInput.value
            //         is viewModel.registrationInput.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(searchInput);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            SearchViewModel viewModel = SearchBindingImpl.this.viewModel;
            // viewModel.registrationInput
            ObservableValue<java.lang.String> viewModelRegistrationInput = null;
            // viewModel.registrationInput != null
            boolean viewModelRegistrationInputJavaLangObjectNull = false;
            // viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);



            if (viewModelJavaLangObjectNull) {


                viewModelRegistrationInput = viewModel.getMsnInput();

                viewModelRegistrationInputJavaLangObjectNull = (viewModelRegistrationInput) != (null);
                if (viewModelRegistrationInputJavaLangObjectNull) {


                    // viewModel.registrationInput.value = callbackArg_0
                    viewModelRegistrationInput.setValue((java.lang.String)callbackArg_0);
                }
            }
        }
    };
    private InverseBindingListener programSpinnerandroidSelectedItemPositionAttrChanged = new InverseBindingListener() {
        // Runs when the spinner selection changes and stores getSelectedItemPosition() into
        // getFamilyIndex(); a null model or a null observable drops the value. With nothing
        // selected, the spinner reports -1 (AdapterView.INVALID_POSITION), and that value is
        // stored as is.
        @Override
        public void onChange() {
            // Inverse of viewModel.familyIndex.value
            //         is viewModel.familyIndex.setValue((Integer) callbackArg_0)
            int callbackArg_0 = programSpinner.getSelectedItemPosition();
            // localize variables for thread safety
            // viewModel.familyIndex != null
            boolean viewModelFamilyIndexJavaLangObjectNull = false;
            // viewModel.familyIndex
            ObservableValue<java.lang.Integer> viewModelFamilyIndex = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            SearchViewModel viewModel = SearchBindingImpl.this.viewModel;



            // viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModelFamilyIndex = viewModel.getFamilyIndex();

                viewModelFamilyIndexJavaLangObjectNull = (viewModelFamilyIndex) != (null);
                if (viewModelFamilyIndexJavaLangObjectNull) {


                    // viewModel.familyIndex.value = callbackArg_0
                    viewModelFamilyIndex.setValue(((int) (callbackArg_0)));
                }
            }
        }
    };
    // dirty flag
    private long dirtyFlags = 0xffffffffffffffffL;

    public SearchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns eleven views, indexed as the private constructor casts them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private SearchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Seven observable slots, 0 to 6, matching the cases in onFieldChange.
        super(bindingComponent, root, 7
            , (android.widget.TextView) bindings[4]
            , (android.support.v7.widget.CardView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.Button) bindings[3]
            , (android.widget.EditText) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.support.v7.widget.RecyclerView) bindings[10]
            , (android.support.constraint.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[9]
            , (android.widget.Spinner) bindings[2]
            , (android.support.v4.widget.NestedScrollView) bindings[7]
            );
        // Clears the tags that mapBindings read on the seven tagged views; the four views found by
        // id carry no such tag.
        this.selectionLabel.setTag(null);
        this.cardView.setTag(null);
        this.searchResultText.setTag(null);
        this.searchButton.setTag(null);
        this.searchInput.setTag(null);
        this.rootLayout.setTag(null);
        this.programSpinner.setTag(null);
        setRootTag(root);
        // Built once and reused; executeBindings attaches it to the button only when bit 0x100 is
        // set. onClick does not read the id it receives.
        mCallback1 = new SearchClickListener(this, 1);
        // Sets 0x100, so the first pass also attaches the button, text and spinner listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 is in every mask checked in executeBindings and is the only bit that
                // attaches the listeners, so they are attached on the first pass and again after
                // each call here.
                dirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 7 is accepted; any other id returns false.
        if (7 == variableId) {
            setSearchViewModel((com.briviza.srm4m.android.app.search.SearchViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSearchViewModel(@Nullable com.briviza.srm4m.android.app.search.SearchViewModel SearchViewModel) {
        this.viewModel = SearchViewModel;
        synchronized(this) {
            // 0x80 is in every model-reading mask (0x1f1, 0x186 and 0x188), so a new model
            // refreshes all the views but does not reattach the listeners.
            dirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each case maps a slot passed to updateRegistration in executeBindings to its handler; an
        // unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onSearchTextChanged((ObservableValue<java.lang.String>) object, fieldId);
            case 1 :
                return onFilterChanged((ObservableValue<ItemArrayAdapter<java.lang.String>>) object, fieldId);
            case 2 :
                return onProgramPositionChanged((ObservableValue<java.lang.Integer>) object, fieldId);
            case 3 :
                return onMsnTextChanged((ObservableValue<java.lang.String>) object, fieldId);
            case 4 :
                return onModeChanged((ObservableValue<SearchMode>) object, fieldId);
            case 5 :
                return onFlagChanged((ObservableValue<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onProgramChanged((ObservableValue<SerializableMSN>) object, fieldId);
        }
        return false;
    }
    private boolean onSearchTextChanged(ObservableValue<java.lang.String> ViewModelErrorMessage, int fieldId) {
        // Only a whole-value change (field id 0) marks the error message dirty and, by returning
        // true, asks the base class to rebind; the handlers below follow the same rule, each with
        // its own bit.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * The spinner adapter and the index share mask 0x186, so a change to either re-applies both.
     */
    private boolean onFilterChanged(ObservableValue<ItemArrayAdapter<java.lang.String>> ViewModelFamilySpinner, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Fires for getFamilyIndex(), the same observable that the spinner's inverse listener writes.
     */
    private boolean onProgramPositionChanged(ObservableValue<java.lang.Integer> ViewModelFamilyIndex, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Fires for getMsnInput(), the same observable that the text inverse listener writes.
     */
    private boolean onMsnTextChanged(ObservableValue<java.lang.String> ViewModelRegistrationInput, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * The search mode feeds only the selection visibility, through mask 0x1f1.
     */
    private boolean onModeChanged(ObservableValue<SearchMode> ViewModelSearchMode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Loading feeds both the selection and the result-text visibility, so 0x20 lies in both 0x1f1
     * and 0x1a1.
     */
    private boolean onFlagChanged(ObservableValue<java.lang.Boolean> ViewModelLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * The selected aircraft affects only the selection visibility.
     */
    private boolean onProgramChanged(ObservableValue<SerializableMSN> ViewModelSelectedAircraft, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits under the lock; a change that arrives during this pass sets
        // new bits and triggers another pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once into a local, so the whole pass works from one model even if the setter runs
        // meanwhile.
        com.briviza.srm4m.android.app.search.SearchViewModel viewModel = this.viewModel;
        int selectionVisibility;
        java.lang.String viewModelErrorMessageValue;
        boolean viewModelErrorMessageEmpty;
        boolean viewModelLoadingValue;
        ItemArrayAdapter<java.lang.String> viewModelFamilySpinnerValue;
        int viewModelFamilyIndexValue;
        java.lang.String viewModelRegistrationInputValue;

        // Bits: 0x1 error message, 0x2 family spinner, 0x4 family index, 0x8 msn input, 0x10
        // search mode, 0x20 loading, 0x40 selected aircraft, 0x80 new model, 0x100 full refresh;
        // 0x1ff means any of them.
        if ((dirtyFlags & 0x1ffL) != 0) {
            // 0x1f1 covers the error message, search mode, loading, selected aircraft, a new model
            // or a full refresh.
            if ((dirtyFlags & 0x1f1L) != 0) {
                ObservableValue<java.lang.String> viewModelErrorMessage;
                ObservableValue<SearchMode> viewModelSearchMode;
                ObservableValue<java.lang.Boolean> viewModelLoading;
                ObservableValue<SerializableMSN> viewModelSelectedAircraft;
                if (viewModel != null) {
                    // read viewModel.errorMessage
                    viewModelErrorMessage = viewModel.getErrorMessage();
                    // read viewModel.searchMode
                    viewModelSearchMode = viewModel.getSearchMode();
                    // read viewModel.loading
                    viewModelLoading = viewModel.getLoading();
                    // read viewModel.selectedAircraft
                    viewModelSelectedAircraft = viewModel.getSelectedAircraft();
                } else {
                    viewModelErrorMessage = null;
                    viewModelSearchMode = null;
                    viewModelSelectedAircraft = null;
                    viewModelLoading = null;
                }
                // All four slots are re-pointed even if only one changed; a null model passes
                // null, so the previous model's observables stop triggering rebinds.
                updateRegistration(0, viewModelErrorMessage);
                updateRegistration(4, viewModelSearchMode);
                updateRegistration(5, viewModelLoading);
                updateRegistration(6, viewModelSelectedAircraft);


                // read viewModel.errorMessage.value
                viewModelErrorMessageValue = viewModelErrorMessage != null ? viewModelErrorMessage.getValue() : null;
                // read viewModel.searchMode.value
                SearchMode viewModelSearchModeValue = viewModelSearchMode != null ? viewModelSearchMode.getValue() : null;
                // read viewModel.loading.value
                java.lang.Boolean viewModelLoadingBoolean = viewModelLoading != null ? viewModelLoading.getValue() : null;
                // read viewModel.selectedAircraft.value
                SerializableMSN viewModelSelectedAircraftValue = viewModelSelectedAircraft != null ? viewModelSelectedAircraft.getValue() : null;


                // read viewModel.errorMessage.value.equals("")
                if (viewModelErrorMessageValue != null) {
                    // Only a non-null empty string counts as empty; a null message counts as not
                    // empty.
                    viewModelErrorMessageEmpty = viewModelErrorMessageValue.equals("");
                } else {
                    viewModelErrorMessageEmpty = false;
                }
                // On the 0x1a1 path, bit 0x2000 in the local copy records a message that is not
                // empty; that bit is read again below to compute searchResultHidden.
                if((dirtyFlags & 0x1a1L) != 0) {
                    if(viewModelErrorMessageEmpty) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }


                // read viewModel.searchMode.value == SearchMode.BY_MSN
                boolean viewModelSearchModeByMsn = viewModelSearchModeValue == SearchMode.BY_MSN;
                // read safeUnbox(viewModel.loading.value)
                viewModelLoadingValue = ViewDataBinding.safeUnbox(viewModelLoadingBoolean);
                // read viewModel.searchMode.value == SearchMode.BY_MSN && viewModel.selectedAircraft.value != null && viewModel.errorMessage.value.equals("") && viewModel.loading.value
                boolean selectionVisible = viewModelSearchModeByMsn & (viewModelSelectedAircraftValue != null & viewModelErrorMessageEmpty & viewModelLoadingValue);
                if((dirtyFlags & 0x1f1L) != 0) {
                    if(selectionVisible) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }


                // Example: mode BY_MSN, an aircraft selected, message "" and loading true show the
                // selection label and the card; if any one of these fails (loading null unboxes to
                // false, for instance), both become GONE.
                selectionVisibility = selectionVisible ? android.view.View.VISIBLE : android.view.View.GONE;
            } else {
                // Placeholders that only satisfy definite assignment; each view update that reads
                // them is gated by 0x1f1 or by a mask inside it, and that test is false here.
                viewModelErrorMessageEmpty = false;
                selectionVisibility = 0;
                viewModelLoadingValue = false;
                viewModelErrorMessageValue = null;
            }
            // 0x186 covers the family spinner, the family index, a new model or a full refresh.
            if ((dirtyFlags & 0x186L) != 0) {
                ObservableValue<ItemArrayAdapter<java.lang.String>> viewModelFamilySpinner;
                ObservableValue<java.lang.Integer> viewModelFamilyIndex;
                if (viewModel != null) {
                    // read viewModel.familySpinner
                    viewModelFamilySpinner = viewModel.getFamilySpinner();
                    // read viewModel.familyIndex
                    viewModelFamilyIndex = viewModel.getFamilyIndex();
                } else {
                    viewModelFamilySpinner = null;
                    viewModelFamilyIndex = null;
                }
                updateRegistration(1, viewModelFamilySpinner);
                // safeUnbox below turns a missing observable or a null value into 0, so the
                // spinner is set to position 0.
                updateRegistration(2, viewModelFamilyIndex);


                // read viewModel.familySpinner.value
                viewModelFamilySpinnerValue = viewModelFamilySpinner != null ? viewModelFamilySpinner.getValue() : null;
                // read safeUnbox(viewModel.familyIndex.value)
                viewModelFamilyIndexValue = ViewDataBinding.safeUnbox(viewModelFamilyIndex != null ? viewModelFamilyIndex.getValue() : null);
            } else {
                viewModelFamilySpinnerValue = null;
                viewModelFamilyIndexValue = 0;
            }
            // 0x188 covers the msn input, a new model or a full refresh.
            if ((dirtyFlags & 0x188L) != 0) {
                ObservableValue<java.lang.String> viewModelRegistrationInput;
                if (viewModel != null) {
                    // read viewModel.registrationInput
                    viewModelRegistrationInput = viewModel.getMsnInput();
                } else {
                    viewModelRegistrationInput = null;
                }
                updateRegistration(3, viewModelRegistrationInput);


                if (viewModelRegistrationInput != null) {
                    // read viewModel.registrationInput.value
                    viewModelRegistrationInputValue = viewModelRegistrationInput.getValue();
                } else {
                    viewModelRegistrationInputValue = null;
                }
            } else {
                viewModelRegistrationInputValue = null;
            }
        } else {
            // No bit is set, so none of the view updates below run and these values are never
            // applied.
            viewModelRegistrationInputValue = null;
            viewModelErrorMessageEmpty = false;
            selectionVisibility = 0;
            viewModelFamilySpinnerValue = null;
            viewModelLoadingValue = false;
            viewModelErrorMessageValue = null;
            viewModelFamilyIndexValue = 0;
        }
        // the result text is hidden when the error message is empty or loading is false
        boolean searchResultHidden = (dirtyFlags & 0x2000L) != 0 && !viewModelLoadingValue;
        int searchResultVisibility;
        // Trace: message "" hides the text; message "E" with loading false sets bit 0x2000 and
        // !loading is true, so the text is hidden; a message of "E" or null with loading true
        // stays visible.
        if ((dirtyFlags & 0x1a1L) != 0) {
            if (viewModelErrorMessageEmpty) {
                searchResultHidden = true;
            }
            if((dirtyFlags & 0x1a1L) != 0) {
                if(searchResultHidden) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            searchResultVisibility = searchResultHidden ? android.view.View.GONE : android.view.View.VISIBLE;
        } else {
            searchResultVisibility = 0;
        }

        // 0x1f1 matches exactly the inputs of selectionVisible, so the label and the card always
        // change together.
        if ((dirtyFlags & 0x1f1L) != 0) {
            this.selectionLabel.setVisibility(selectionVisibility);
            this.cardView.setVisibility(selectionVisibility);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            // A null message, for example from a null model, is passed as is.
            TextViewBindingAdapter.setText(this.searchResultText, viewModelErrorMessageValue);
        }
        if ((dirtyFlags & 0x1a1L) != 0) {
            this.searchResultText.setVisibility(searchResultVisibility);
        }
        if ((dirtyFlags & 0x100L) != 0) {
            // Runs only when 0x100 is set, so the click listener, the text watcher and the spinner
            // selection listener are attached once rather than on every model change.
            this.searchButton.setOnClickListener(mCallback1);
            TextViewBindingAdapter.setTextWatcher(this.searchInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, searchInputandroidTextAttrChanged);
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.programSpinner, (AdapterViewBindingAdapter.OnItemSelected)null, (AdapterViewBindingAdapter.OnNothingSelected)null, programSpinnerandroidSelectedItemPositionAttrChanged);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            TextViewBindingAdapter.setText(this.searchInput, viewModelRegistrationInputValue);
        }
        if ((dirtyFlags & 0x186L) != 0) {
            // The adapter is set before the position so that the position indexes the new
            // adapter's items; a null adapter value is passed as is.
            this.programSpinner.setAdapter(viewModelFamilySpinnerValue);
            AdapterViewBindingAdapter.setSelectedItemPosition(this.programSpinner, viewModelFamilyIndexValue);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onClick(int callbackArg_0, android.view.View callbackArg_1) {
        // localize variables for thread safety
        // viewModel.searchModeSubject
        PublishSubject<SearchMode> viewModelSearchModeSubject = null;
        // viewModel
        com.briviza.srm4m.android.app.search.SearchViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        // Whatever id or view is passed in, a click emits SearchMode.BY_MSN on the model's
        // subject; nothing happens if the model or its subject is null.
        if (viewModelJavaLangObjectNull) {


            viewModelSearchModeSubject = viewModel.getSearchModeSubject();
            if (viewModelSearchModeSubject != null) {
                // viewModel.searchModeSubject.onNext(SearchMode.BY_MSN)
                viewModelSearchModeSubject.onNext(SearchMode.BY_MSN);
            }
        }
    }
}
