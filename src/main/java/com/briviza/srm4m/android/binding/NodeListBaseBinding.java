/*
 * Abstract base of the node list layout binding. It holds the six views of the layout as final
 * fields, set once by the constructor, and the ListModel variable that a subclass's setViewModel
 * stores and getViewModel returns.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briviza.srm4m.model.ListModel;

public abstract class NodeListBaseBinding extends ViewDataBinding {
    // views
    @NonNull
    public final TextView emptyMessage;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final RecyclerView nodeList;
    @NonNull
    public final RecyclerView childList;
    @NonNull
    public final TextView title;
    @NonNull
    public final RelativeLayout container;
    // variables
    @Bindable
    protected ListModel viewModel;

    /**
     * localFieldCount is the number of observable slots the subclass registers. NodeListBinding
     * supplies the views in this order from its bindings array.
     */
    protected NodeListBaseBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
        , TextView emptyMessage
        , ConstraintLayout rootLayout
        , RecyclerView nodeList
        , RecyclerView childList
        , TextView title
        , RelativeLayout container
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.emptyMessage = emptyMessage;
        this.rootLayout = rootLayout;
        this.nodeList = nodeList;
        this.childList = childList;
        this.title = title;
        this.container = container;
    }
    /**
     * Implemented by NodeListBinding, which stores the model, sets its model bit and schedules a
     * rebind.
     */
    public abstract void setViewModel(@Nullable ListModel ViewModel);
    @Nullable
    public ListModel getViewModel() {
        return viewModel;
    }

}
