/*
 * Base binding for a search screen that holds typed references to its back and close buttons, the
 * button bar, a ViewPager and its TabLayout, plus a bindable SearchViewModel. A subclass maps the
 * views from the inflated layout, passes them here once, and implements setViewModel. getViewModel
 * returns the stored field unchanged, which is null until a subclass sets it.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.briviza.srm4m.android.app.search.SearchViewModel;

public abstract class BaseSearchBinding extends ViewDataBinding
{

    @NonNull
    public final Button backButton;
    @NonNull
    public final ConstraintLayout buttonBar;
    @NonNull
    public final Button closeButton;
    @NonNull
    public final ViewPager pager;
    @Bindable
    protected SearchViewModel viewModel;
    @NonNull
    public final TabLayout tabLayout;

    protected BaseSearchBinding(final DataBindingComponent bindingComponent, final View root, final int localFieldCount, final Button backButton, final ConstraintLayout buttonBar, final Button closeButton, final ViewPager pager, final TabLayout tabLayout)
    {
        super(bindingComponent, root, localFieldCount);
        this.backButton = backButton;
        this.buttonBar = buttonBar;
        this.closeButton = closeButton;
        this.pager = pager;
        this.tabLayout = tabLayout;
    }

    /**
     * An implementation has to write the argument into viewModel, because getViewModel reads only
     * that field.
     */
    public abstract void setViewModel(@Nullable final SearchViewModel viewModel);
    @Nullable
    public SearchViewModel getViewModel() {
        return viewModel;
    }

}
