/*
 * Declares typed references to nine views of a search section layout, plus the SearchViewModel
 * bound to it. The views include a title label and a footer label, a text input with its button, a
 * result text, a card, and a RecyclerView inside a scroll view. The views are supplied once
 * through the constructor and stay final. setSearchViewModel is abstract and must be implemented
 * by a subclass, while getSearchViewModel returns the protected viewModel field.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briviza.srm4m.android.app.search.SearchViewModel;

public abstract class SearchSectionBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView resultText;

  @NonNull
  public final Button searchButton;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView footerLabel;

  @Bindable
  protected SearchViewModel viewModel;

  protected SearchSectionBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, TextView titleLabel, CardView cardView, TextView resultText,
      Button searchButton, EditText searchInput, ConstraintLayout rootLayout,
      RecyclerView recyclerView, NestedScrollView scrollView, TextView footerLabel) {
    // _localFieldCount sets how many observable slots the base class reserves for listener
    // registration.
    super(_bindingComponent, _root, _localFieldCount);
    this.titleLabel = titleLabel;
    this.cardView = cardView;
    this.resultText = resultText;
    this.searchButton = searchButton;
    this.searchInput = searchInput;
    this.rootLayout = rootLayout;
    this.recyclerView = recyclerView;
    this.scrollView = scrollView;
    this.footerLabel = footerLabel;
  }

  public abstract void setSearchViewModel(@Nullable SearchViewModel searchViewModel);
  @Nullable
  public SearchViewModel getSearchViewModel() {
      return viewModel;
  }
}
