/*
 * Declares the view references and the SearchViewModel slot for a search screen. The screen has a
 * text input with a search button, a program spinner, result and selection labels, a card, and a
 * RecyclerView inside a scroll view. The eleven views arrive through the constructor from a
 * subclass that has already located them. setSearchViewModel is abstract, so the subclass decides
 * how to store the model in viewModel and trigger a rebind. getSearchViewModel only reads that
 * field.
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
import android.widget.Spinner;
import android.widget.TextView;

import com.briviza.srm4m.android.app.search.SearchViewModel;

public abstract class SearchBinding extends ViewDataBinding {
  @NonNull
  public final TextView selectionLabel;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView searchResultText;

  @NonNull
  public final Button searchButton;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final TextView msnLabel;

  @NonNull
  public final RecyclerView msnRecyclerView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView programLabel;

  @NonNull
  public final Spinner programSpinner;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Exposed through getSearchViewModel rather than a getter named after the field; protected so
   * that the subclass setter can assign it directly.
   */
  @Bindable
  protected SearchViewModel viewModel;

  protected SearchBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      TextView selectionLabel, CardView cardView, TextView searchResultText, Button searchButton,
      EditText searchInput, TextView msnLabel, RecyclerView msnRecyclerView,
      ConstraintLayout rootLayout, TextView programLabel, Spinner programSpinner,
      NestedScrollView scrollView) {
    // The local field count sizes the base class's table of observable listener slots.
    super(_bindingComponent, _root, _localFieldCount);
    this.selectionLabel = selectionLabel;
    this.cardView = cardView;
    this.searchResultText = searchResultText;
    this.searchButton = searchButton;
    this.searchInput = searchInput;
    this.msnLabel = msnLabel;
    this.msnRecyclerView = msnRecyclerView;
    this.rootLayout = rootLayout;
    this.programLabel = programLabel;
    this.programSpinner = programSpinner;
    this.scrollView = scrollView;
  }

  public abstract void setSearchViewModel(@Nullable SearchViewModel searchViewModel);
  @Nullable
  public SearchViewModel getSearchViewModel() {
      return viewModel;
  }
}
