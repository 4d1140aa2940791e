/*
 * Holds typed references to the views of a synchronisation screen (a sync button, summary and
 * detail cards, a scroll view, title, subtitle, status and message texts, two lists, a progress
 * bar, the root layout and a toolbar) together with a bindable SynchronisationViewModel. A
 * concrete subclass supplies the views once through the constructor, after which the final fields
 * never change. The subclass also implements setViewModel to store the model and refresh the
 * views, while getViewModel only reads back that stored field.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briviza.srm4m.android.app.synchronisation.SynchronisationViewModel;

public abstract class ActivitySynchronisationBinding extends ViewDataBinding {

    @NonNull
    public final Button syncButton;

    @NonNull
    public final CardView summaryCard;

    @NonNull
    public final CardView detailCard;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final RecyclerView firstList;

    @NonNull
    public final RecyclerView secondList;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final android.support.v7.widget.Toolbar toolbar;

    /**
     * Never assigned in this class, so it stays null until a subclass's setViewModel stores a
     * model, and callers of getViewModel must handle null.
     */
    @Bindable
    protected SynchronisationViewModel viewModel;

    protected ActivitySynchronisationBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                      Button syncButton, CardView summaryCard, CardView detailCard,
                                      NestedScrollView scrollView, TextView titleText, TextView subtitleText,
                                      RecyclerView firstList, RecyclerView secondList, ProgressBar progressBar,
                                      ConstraintLayout rootLayout, TextView statusText, TextView messageText,
                                      android.support.v7.widget.Toolbar toolbar) {

        // Passes _localFieldCount to ViewDataBinding as the number of observable slots the
        // subclass may register; the view fields can only be assigned after super returns.
        super(_bindingComponent, _root, _localFieldCount);

        this.syncButton = syncButton;
        this.summaryCard = summaryCard;
        this.detailCard = detailCard;
        this.scrollView = scrollView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.firstList = firstList;
        this.secondList = secondList;
        this.progressBar = progressBar;
        this.rootLayout = rootLayout;
        this.statusText = statusText;
        this.messageText = messageText;
        this.toolbar = toolbar;

    }

    /**
     * Null is accepted here; getViewModel reflects a new model only if the implementation writes
     * it into viewModel.
     */
    public abstract void setViewModel(@Nullable SynchronisationViewModel viewModel);
    @Nullable
    public SynchronisationViewModel getViewModel() {
        return viewModel;
    }

}
