/*
 * Declares the image card layout's view references and its bindable FormField view model.
 * ImageCardLayoutBindingImpl fills the views from its mapped view array and implements
 * setViewModel, so the card's title and backgrounds follow the model.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briviza.srm4m.model.FormModel.FormField;

public abstract class ImageCardLayoutBinding extends ViewDataBinding {
    @NonNull
    public final ImageView cancel;
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final CardView card;
    @NonNull
    public final ConstraintLayout content;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView subtitle;
    /**
     * Written by the subclass's setViewModel and read by getViewModel and executeBindings.
     */
    @Bindable
    protected FormField mViewModel;

    /**
     * Subclasses must pass the six views in this parameter order; each is stored unchanged.
     */
    protected ImageCardLayoutBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, ImageView cancel, ConstraintLayout container, CardView card, ConstraintLayout content, TextView title, TextView subtitle) {
        super(bindingComponent, root, localFieldCount);
        this.cancel = cancel;
        this.container = container;
        this.card = card;
        this.content = content;
        this.title = title;
        this.subtitle = subtitle;
    }

    public abstract void setViewModel(@Nullable FormField viewModel);
    @Nullable
    public FormField getViewModel() {
        return mViewModel;
    }
}
