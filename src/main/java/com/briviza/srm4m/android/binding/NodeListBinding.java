/*
 * Binds a ListModel to the node list layout. The model's items go to the node RecyclerView, its
 * footer text to the empty-message view, its header text to the title view, and the items of its
 * note to the child RecyclerView. Each of the four observables has its own registration slot and
 * dirty bit; setViewModel sets bit 4 and invalidateAll sets bit 5, and either one re-reads
 * everything. executeBindings takes and clears the bits, reads only the groups whose masks match,
 * re-registers their observables and writes only the matching views, passing the lists to adapter
 * helpers.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briviza.srm4m.android.app.decisiontree.adapter.ChildNodeBindingsKt;
import com.briviza.srm4m.android.app.decisiontree.adapter.NodeListBindingsKt;
import com.briviza.srm4m.android.binding.BindingAdapters;
import com.briviza.srm4m.model.ListModel;
import com.briviza.srm4m.model.Note;
import com.briviza.srm4m.model.ObservableValue;
import com.briviza.srm4m.official.frontend_android.R;

import java.util.List;

/**
 * Observable slots 0 to 3 hold the items, footer, header and note observables. Bits 0x1 to 0x8
 * mark each of them as changed.
 */
public class NodeListBinding extends NodeListBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the container layout has an id without bindings. It takes slot 5, after the five
        // tagged views in slots 0 to 4, hence mapBindings is asked for 6 slots.
        sViewsWithIds.put(R.id.relative_layout, 5);
    }

    // Standard Constructors

    public NodeListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private NodeListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 observable slots. Each cast must match the view type at that index in the layout, or
        // construction fails with a ClassCastException.
        super(bindingComponent, root, 4
            , (TextView) bindings[3]
            , (ConstraintLayout) bindings[0]
            , (RecyclerView) bindings[4]
            , (RecyclerView) bindings[1]
            , (TextView) bindings[2]
            , (RelativeLayout) bindings[5]
        );
        // Removes the tags the layout placed on these views so that mapBindings could find them.
        this.emptyMessage.setTag(null);
        this.rootLayout.setTag(null);
        this.nodeList.setTag(null);
        this.childList.setTag(null);
        this.title.setTag(null);
        // Ties the binding to root and schedules a first full pass, so the views are filled even
        // before a model is set.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 5 alone passes every group mask (0x31, 0x32, 0x34, 0x38), so all four groups
                // are recomputed. This replaces the field's all-ones initial value during
                // construction.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any change bit is waiting for executeBindings, which resets the field to 0.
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
            // Only variable id 7 is accepted. Any other id returns false and changes nothing.
            if (7 == variableId) {
                setViewModel((ListModel) variable);
            }
            else {
                variableSet = false;
            }

        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable ListModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 4 is part of every group mask, so a new model re-reads all four values and moves
            // all four registrations.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by the slot given to updateRegistration. An unknown slot reports no change
        // and so causes no rebind.
        switch (localFieldId) {
            case 0 :
                return onNodesChanged((ObservableValue<List<ListModel.Item>>) object, fieldId);
            case 1 :
                return onEmptyMessageChanged((ObservableValue<String>) object, fieldId);
            case 2 :
                return onTitleChanged((ObservableValue<String>) object, fieldId);
            case 3 :
                return onChildNodesChanged((ObservableValue<Note>) object, fieldId);
        }
        return false;
    }
    private boolean onNodesChanged(ObservableValue<List<ListModel.Item>> Nodes, int fieldId) {
        // Only fieldId 0, the data binding id for all properties, marks the items dirty. Other ids
        // return false.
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
    private boolean onEmptyMessageChanged(ObservableValue<String> EmptyMessage, int fieldId) {
        // Bit 1 selects the footer group (mask 0x32).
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
    private boolean onTitleChanged(ObservableValue<String> Title, int fieldId) {
        // Bit 2 selects the header group (mask 0x34).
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
    private boolean onChildNodesChanged(ObservableValue<Note> ChildNodes, int fieldId) {
        // Bit 3 selects the note group (mask 0x38).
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
        // Swaps the pending bits out under the lock, so a change made during this pass schedules a
        // new pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ListModel viewModel = this.viewModel;
        List<ListModel.Item> viewModelNodesGet = null;
        List<Note.NoteContent> viewModelChildNodes = null;
        boolean viewModelEmptyMessageGetNotEmpty = false;
        String viewModelTitleGet = null;
        ObservableValue<List<ListModel.Item>> viewModelNodes = null;
        Note noteGet = null;
        String viewModelEmptyMessageGet = null;
        ObservableValue<String> viewModelEmptyMessage = null;
        ObservableValue<String> viewModelTitle = null;
        ObservableValue<Note> viewModelChildNodes1 = null;

        // 0x3f covers bits 0 to 5. When none of them is set, no group runs and no view is touched.
        if ((dirtyFlags & 0x3fL) != 0) {


            // The items group runs on the item bit, the model bit or full invalidation.
            if ((dirtyFlags & 0x31L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.nodes
                        viewModelNodes = viewModel.getItems();
                    }
                    // Moves slot 0's listener to the current items observable. With no model, null
                    // is registered.
                    updateRegistration(0, viewModelNodes);


                    if (viewModelNodes != null) {
                        // read viewModel.nodes.get()
                        viewModelNodesGet = viewModelNodes.get();
                    }
            }
            // Footer group: the text is shown as is. The visibility flag is true for null or
            // non-empty text and false only for "", so "No nodes" gives true and "" gives false.
            if ((dirtyFlags & 0x32L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.emptyMessage
                        viewModelEmptyMessage = viewModel.getFooter();
                    }
                    updateRegistration(1, viewModelEmptyMessage);


                    if (viewModelEmptyMessage != null) {
                        // read viewModel.emptyMessage.get()
                        viewModelEmptyMessageGet = viewModelEmptyMessage.get();
                    }


                    // read viewModel.emptyMessage.get() is null or not empty
                    viewModelEmptyMessageGetNotEmpty = viewModelEmptyMessageGet != null ? !viewModelEmptyMessageGet.isEmpty() : true;
            }
            // Header group via slot 2. A missing model or observable leaves the title text null.
            if ((dirtyFlags & 0x34L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.getHeader();
                    }
                    updateRegistration(2, viewModelTitle);


                    if (viewModelTitle != null) {
                        // read viewModel.title.get()
                        viewModelTitleGet = viewModelTitle.get();
                    }
            }
            // Note group via slot 3. The child list is the note's items, so a missing model,
            // observable or note value leaves it null.
            if ((dirtyFlags & 0x38L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.childNodes
                        viewModelChildNodes1 = viewModel.getNote();
                    }
                    updateRegistration(3, viewModelChildNodes1);


                    if (viewModelChildNodes1 != null) {
                        // read viewModel.childNodes.get()
                        noteGet = viewModelChildNodes1.get();
                    }


                    if (noteGet != null) {
                        // read viewModel.childNodes.get().items
                        viewModelChildNodes = noteGet.getItems();
                    }
            }
        }
        // Views are written only for groups that ran. BindingAdapters.toVisibility turns the
        // footer flag into the view's visibility.
        if ((dirtyFlags & 0x32L) != 0) {
            this.emptyMessage.setVisibility(BindingAdapters.toVisibility(viewModelEmptyMessageGetNotEmpty));
            TextViewBindingAdapter.setText(this.emptyMessage, viewModelEmptyMessageGet);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // Passes the items, possibly null, to the node list adapter helper.
            NodeListBindingsKt.listInputAdapter(this.nodeList, viewModelNodesGet);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            // Passes the note's items, possibly null, to the child list adapter helper.
            ChildNodeBindingsKt.childNodeAdapter(this.childList, viewModelChildNodes);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            // Writes the header text, possibly null, to the title view.
            TextViewBindingAdapter.setText(this.title, viewModelTitleGet);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.nodes
        flag 1 (0x2L): viewModel.emptyMessage
        flag 2 (0x4L): viewModel.title
        flag 3 (0x8L): viewModel.childNodes
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
    flag mapping end*/
}
