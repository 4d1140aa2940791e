/*
 * Declares the synchronisation layout's view references (status, progress, detail and message text
 * views, the cancel, retry, stop, sync and close buttons, a progress bar and a constraint barrier)
 * plus a bindable SynchronisationItem. A subclass supplies the inflated views through the
 * constructor, which only stores them; this class holds no binding logic.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.constraint.Barrier;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briviza.srm4m.android.app.synchronisation.SynchronisationItem;

public abstract class SynchronisationBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView progressLabel;
    @NonNull
    public final TextView detailText;
    @NonNull
    public final TextView timeText;
    @NonNull
    public final TextView countText;
    @NonNull
    public final TextView errorText;
    @NonNull
    public final TextView hintText;
    @NonNull
    public final TextView summaryText;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final Button cancelButton;
    @NonNull
    public final Button retryButton;
    @NonNull
    public final Button stopButton;
    @NonNull
    public final Button syncButton;
    @NonNull
    public final Button closeButton;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final Barrier barrier;
    /**
     * Bindable item, read and written only by subclasses, since this class declares no setter or
     * getter for it.
     */
    @Bindable
    protected SynchronisationItem mItem;

    /**
     * The parameter order differs from the field order: the layout cl first, then the barrier, the
     * five buttons, six text views, the progress bar and three more text views. cl becomes the
     * root field, while root goes to ViewDataBinding.
     */
    protected SynchronisationBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, ConstraintLayout cl, Barrier barrier, Button cancelButton, Button retryButton, Button stopButton, Button syncButton, Button closeButton, TextView statusText, TextView progressLabel, TextView detailText, TextView timeText, TextView countText, TextView errorText, ProgressBar progressBar, TextView hintText, TextView summaryText, TextView messageText) {
        super(bindingComponent, root, localFieldCount);
        this.root = cl;
        this.barrier = barrier;
        this.cancelButton = cancelButton;
        this.retryButton = retryButton;
        this.stopButton = stopButton;
        this.syncButton = syncButton;
        this.closeButton = closeButton;
        this.statusText = statusText;
        this.progressLabel = progressLabel;
        this.detailText = detailText;
        this.timeText = timeText;
        this.countText = countText;
        this.errorText = errorText;
        this.progressBar = progressBar;
        this.hintText = hintText;
        this.summaryText = summaryText;
        this.messageText = messageText;
    }
}
