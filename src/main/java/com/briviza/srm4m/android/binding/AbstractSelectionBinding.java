/*
 * Holds the views of a selection layout and the TextFormModel shown in them, for a concrete
 * binding to fill. The constructor takes views that are already located, stores each one once, and
 * passes the root view and the observable count on to ViewDataBinding. A subclass provides the
 * setter, which stores the model and schedules a rebind; the getter here returns the stored value.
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
import android.widget.TextView;

import com.briviza.srm4m.model.TextFormModel;

public abstract class AbstractSelectionBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleView;
  @NonNull
  public final ConstraintLayout root;
  @NonNull
  public final RecyclerView optionList;
  @NonNull
  public final TextView subtitleView;
  @NonNull
  public final RecyclerView itemList;
  /**
   * Only the subclass setter writes this field. It is null until a model has been set, and the
   * getter returns that null.
   */
  @Bindable
  protected TextFormModel selectionViewModel;

  protected AbstractSelectionBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, TextView titleView, ConstraintLayout root, RecyclerView optionList,
      TextView subtitleView, RecyclerView itemList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleView = titleView;
    this.root = root;
    this.optionList = optionList;
    this.subtitleView = subtitleView;
    this.itemList = itemList;
  }

  public abstract void setSelectionViewModel(@Nullable TextFormModel selectionViewModel);
  @Nullable
  public TextFormModel getSelectionViewModel() {
      return selectionViewModel;
  }
}
