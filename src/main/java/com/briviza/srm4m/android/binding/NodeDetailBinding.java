/*
 * Binds a TitledModel to a node detail layout. The model's title and subtitle feed one text view,
 * its hint feeds a "Node Id : " line, and its message feeds a "DT URI : " line; each of those two
 * lines is hidden when its value is the text "null" or empty. Setting the model, or a change in
 * one of its four observable values, sets a bit in mDirtyFlags and requests a rebind.
 * executeBindings later takes and clears those bits, re-reads only the affected values,
 * re-registers their observables and writes only the affected views. Bits 0 to 3 track the four
 * observables, bit 4 the model and bit 5 a full invalidation; the higher bits exist only inside
 * one pass and record which branch each string test took.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.briviza.srm4m.model.ObservableValue;
import com.briviza.srm4m.model.TitledModel;
import com.briviza.srm4m.official.frontend_android.R;

/**
 * Fills the view fields and mModel inherited from FragmentErrorBinding and keeps them current.
 * Registration slots 0 to 3 hold the title, hint, message and subtitle observables, in that order.
 */
public class NodeDetailBinding extends FragmentErrorBinding  {

    /**
     * The layout has no included sub-layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views that have ids but no binding expressions get slots 4 and 5. Slots 0 to 3 go to the
        // tagged views whose tags the constructor clears, which is why mapBindings is asked for 6
        // slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.textView5, 4);
        sViewsWithIds.put(R.id.description, 5);
    }

    // Standard Constructors

    public NodeDetailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root once and returns the views indexed by slot;
        // the private constructor then unpacks that array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private NodeDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observable slots used by updateRegistration and onFieldChange. Each
        // cast must match the view type at that index in the layout, or construction fails with a
        // ClassCastException.
        super(bindingComponent, root, 4
            , (TextView) bindings[2]
            , (TextView) bindings[5]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
        );
        // Removes the tags the layout placed on these views so that mapBindings could find them.
        this.textView.setTag(null);
        this.viewSynchronisation.setTag(null);
        this.textView4.setTag(null);
        this.textView3.setTag(null);
        // Tags root with this binding so the binding can be looked up from the view.
        setRootTag(root);
        // Schedules a first full pass, so the views get values even before a model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assignment replaces the bits rather than OR-ing them in. Bit 5 alone passes
                // every group mask in executeBindings (0x39, 0x32, 0x34), so every value is
                // recomputed. The field's all-ones initial value is overwritten here during
                // construction.
                mDirtyFlags = 0x20L;
        }
        // requestRebind defers the view updates to executeBindings instead of writing the views
        // now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Read under the same lock the writers use. Any set bit means a pass is still pending;
        // executeBindings resets the field to 0.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // 7 is the only variable id this binding accepts. Any other id leaves the binding
            // unchanged and returns false.
            if (7 == variableId) {
                setModel((TitledModel) variable);
            }
            else {
                variableSet = false;
            }

        return variableSet;
    }

    @Override
    public void setModel(@Nullable TitledModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // Bit 4 is part of all three group masks, so a new model re-reads the title, hint,
            // message and subtitle and moves every registration to the new observables.
            mDirtyFlags |= 0x10L;
        }
        // Notifies listeners on the binding itself that variable 7 changed, then schedules a
        // rebind.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that executeBindings passed to updateRegistration: 0 title, 1
        // hint, 2 message, 3 subtitle. An unknown slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onPrimaryTextChanged((ObservableValue<String>) object, fieldId);
            case 1 :
                return onNodeIdChanged((ObservableValue<String>) object, fieldId);
            case 2 :
                return onDtUriChanged((ObservableValue<String>) object, fieldId);
            case 3 :
                return onSecondaryTextChanged((ObservableValue<String>) object, fieldId);
        }
        return false;
    }
    private boolean onPrimaryTextChanged(ObservableValue<String> PrimaryText, int fieldId) {
        // Only fieldId 0, the data binding id for all properties, marks the title dirty. Any other
        // id returns false, so no rebind is requested.
        switch (fieldId) {
            case 0:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onNodeIdChanged(ObservableValue<String> NodeId, int fieldId) {
        // Sets bit 1, which selects the hint group (mask 0x32).
        switch (fieldId) {
            case 0:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onDtUriChanged(ObservableValue<String> DtUri, int fieldId) {
        // Sets bit 2, which selects the message group (mask 0x34).
        switch (fieldId) {
            case 0:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onSecondaryTextChanged(ObservableValue<String> SecondaryText, int fieldId) {
        // Sets bit 3. The subtitle is read on the title group's path, so the title mask 0x39
        // includes this bit.
        switch (fieldId) {
            case 0:
            {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the pending bits together, so a change that arrives during this pass
        // sets a fresh bit and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        TitledModel model = this.mModel;
        String noText = null;
        String titleValue = null;
        boolean titleIsNull = false;
        String nodeIdhint = null;
        boolean nodeIdIsNull = false;
        String nodeIdhintConcatString = null;
        String dtUrimessage = null;
        String dtUrimessageConcatString = null;
        boolean dtUriIsNull = false;
        ObservableValue<String> modelTitle = null;
        ObservableValue<String> modelHint = null;
        ObservableValue<String> modelMessage = null;
        ObservableValue<String> modelSubtitle = null;

        // 0x3f covers bits 0 to 5. When none of them is set, no group runs and no view is written.
        if ((dirtyFlags & 0x3fL) != 0) {


            // The title group runs on the title (0x1), subtitle (0x8), model (0x10) or full
            // invalidation (0x20) bit.
            long titleDirtyFlags = dirtyFlags & 0x39L;
            if (titleDirtyFlags != 0) {

                    if (model != null) {
                        // read model.title
                        modelTitle = model.getTitle();
                    }
                    // Moves slot 0's listener to the current title observable. With no model, null
                    // is registered and the slot stops listening.
                    updateRegistration(0, modelTitle);


                    if (modelTitle != null) {
                        // read model.title.get()
                        titleValue = modelTitle.get();
                    }


                    // Compares with the four-letter text "null", not with a null reference. A
                    // missing title leaves titleIsNull false.
                    if (titleValue != null) {
                        // read model.title.get().equals("null")
                        titleIsNull = titleValue.equals("null");
                    }
                // Exactly one of bit 15 (title "null") or bit 14 is set whenever this group runs.
                // The subtitle step below runs only when one of them is set.
                if(titleDirtyFlags != 0) {
                    if(titleIsNull) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }
            }
            long hintDirtyFlags = dirtyFlags & 0x32L;
            if (hintDirtyFlags != 0) {

                    if (model != null) {
                        // read model.hint
                        modelHint = model.getHint();
                    }
                    // Slot 1 follows the hint observable in the same way slot 0 follows the title.
                    updateRegistration(1, modelHint);


                    if (modelHint != null) {
                        // read model.hint.get()
                        nodeIdhint = modelHint.get();
                    }


                    if (nodeIdhint != null) {
                        // read model.hint.get().equals("null")
                        nodeIdIsNull = nodeIdhint.equals("null");
                    }
                // Bit 9 is set for a hint of "null" and bit 8 otherwise; bit 8 enables the
                // empty-text test further down.
                if(hintDirtyFlags != 0) {
                    if(nodeIdIsNull) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read ("Node Id : ") + (model.hint.get())
                    nodeIdhintConcatString = ("Node Id : ") + (nodeIdhint);
            }
            // The message group follows the hint group's pattern, using slot 2 and bit 13 (text
            // "null") or bit 12.
            long messageDirtyFlags = dirtyFlags & 0x34L;
            if (messageDirtyFlags != 0) {

                    if (model != null) {
                        // read model.message
                        modelMessage = model.getMessage();
                    }
                    updateRegistration(2, modelMessage);


                    if (modelMessage != null) {
                        // read model.message.get()
                        dtUrimessage = modelMessage.get();
                    }


                    // read ("DT URI : ") + (model.message.get())
                    dtUrimessageConcatString = ("DT URI : ") + (dtUrimessage);


                    if (dtUrimessage != null) {
                        // read model.message.get().equals("null")
                        dtUriIsNull = dtUrimessage.equals("null");
                    }
                if(messageDirtyFlags != 0) {
                    if(dtUriIsNull) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
            }
        }
        // read model.message.get().equals("")
        boolean dtUriHidden = (dirtyFlags & 0x1000L) != 0 && dtUrimessage != null ? dtUrimessage.equals("") : false;
        String subtitleValue = null;
        String subtitleWithTitle = null;
        // Bits 14 and 15 are set only by the title group. So the subtitle is read, and slot 3
        // re-registered, only on passes where the title group ran.
        if ((dirtyFlags & 0xc000L) != 0) {

                if (model != null) {
                    // read model.subTitle
                    modelSubtitle = model.getSubtitle();
                }
                updateRegistration(3, modelSubtitle);


                if (modelSubtitle != null) {
                    // read model.subTitle.get()
                    subtitleValue = modelSubtitle.get();
                }
                // The joined text is built only on the non-"null" branch: subtitle "Step " and
                // title "3" give "Step 3".
                subtitleWithTitle = (dirtyFlags & 0x4000L) != 0 ? subtitleValue + titleValue : null;
        }
        boolean nodeIdHidden;
        // A hint that is neither null nor the text "null" is hidden only when it is empty.
        if ((dirtyFlags & 0x100L) != 0 && nodeIdhint != null) {
            // read model.hint.get().equals("")
            nodeIdHidden = nodeIdhint.equals("");
        } else {
            nodeIdHidden = false;
        }
        long nodeIdVisibilityFlags = dirtyFlags & 0x32L;
        int nodeIdVisibility = 0;
        // Within the hint group the text "null" also hides the line. So "" and "null" give GONE,
        // while "N42" gives VISIBLE.
        if (nodeIdVisibilityFlags != 0) {
                if (nodeIdIsNull) {
                    nodeIdHidden = true;
                }
            if(nodeIdVisibilityFlags != 0) {
                if(nodeIdHidden) {
                        // Bits 11 and 10 mark the hidden and shown branches for this pass.
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }


                // read model.hint.get() is "null" or "" ? View.GONE : View.VISIBLE
                nodeIdVisibility = ((nodeIdHidden) ? (View.GONE) : (View.VISIBLE));
        }
        long dtUriVisibilityFlags = dirtyFlags & 0x34L;
        int dtUriVisibility = 0;
        // The message line follows the same rule: "null" or "" give GONE, and any other value
        // gives VISIBLE.
        if (dtUriVisibilityFlags != 0) {
                if (dtUriIsNull) {
                    dtUriHidden = true;
                }
            if(dtUriVisibilityFlags != 0) {
                if(dtUriHidden) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


                // read model.message.get() is "null" or "" ? View.GONE : View.VISIBLE
                dtUriVisibility = ((dtUriHidden) ? (View.GONE) : (View.VISIBLE));
        }
        // The title-group mask decides whether textView4 is rewritten.
        long countDirtyFlags = 0x39L & dirtyFlags;
        // read model.title.get().equals("null") ? model.subTitle.get() : (model.subTitle.get()) + (model.title.get())
        String countTextText = countDirtyFlags != 0 ? (titleIsNull ? subtitleValue : subtitleWithTitle) : noText;
        // Views are written only for groups that ran, so an unchanged value keeps the text already
        // shown. textView gets the DT URI line and its visibility.
        if ((dirtyFlags & 0x34L) != 0) {
            this.textView.setVisibility(dtUriVisibility);
            TextViewBindingAdapter.setText(this.textView, dtUrimessageConcatString);
        }
        if (countDirtyFlags != 0) {
            // textView4 gets the combined subtitle and title.
            TextViewBindingAdapter.setText(this.textView4, countTextText);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            // textView3 gets the Node Id line and its visibility.
            this.textView3.setVisibility(nodeIdVisibility);
            TextViewBindingAdapter.setText(this.textView3, nodeIdhintConcatString);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model.title
        flag 1 (0x2L): model.hint
        flag 2 (0x4L): model.message
        flag 3 (0x8L): model.subTitle
        flag 4 (0x10L): model
        flag 5 (0x20L): null
        flag 6 (0x40L): model.message.get() is "null" or "" ? View.GONE : View.VISIBLE
        flag 7 (0x80L): model.message.get() is "null" or "" ? View.GONE : View.VISIBLE
        flag 8 (0x100L): model.hint.get().equals("null") ? true : model.hint.get().equals("")
        flag 9 (0x200L): model.hint.get().equals("null") ? true : model.hint.get().equals("")
        flag 10 (0x400L): model.hint.get() is "null" or "" ? View.GONE : View.VISIBLE
        flag 11 (0x800L): model.hint.get() is "null" or "" ? View.GONE : View.VISIBLE
        flag 12 (0x1000L): model.message.get().equals("null") ? true : model.message.get().equals("")
        flag 13 (0x2000L): model.message.get().equals("null") ? true : model.message.get().equals("")
        flag 14 (0x4000L): model.title.get().equals("null") ? model.subTitle.get() : (model.subTitle.get()) + (model.title.get())
        flag 15 (0x8000L): model.title.get().equals("null") ? model.subTitle.get() : (model.subTitle.get()) + (model.title.get())
    flag mapping end*/
}
