/*
 * Holds the eight views of a summary layout and the FormModel bound to them, for a concrete
 * binding such as SummaryBinding to fill. The constructor sets each view reference once, from
 * views the subclass has already located. _localFieldCount tells ViewDataBinding how many
 * observables the subclass will register. The subclass setter stores the model and schedules a
 * rebind, and the getter returns whatever was stored last.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briviza.srm4m.model.FormModel;

public abstract class AbstractSummaryBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout root;
  @NonNull
  public final ImageView imageView;
  @NonNull
  public final TextView infoSummary;
  @NonNull
  public final RecyclerView optionList;
  @NonNull
  public final RecyclerView itemList;
  @NonNull
  public final RelativeLayout relativeLayout;
  @NonNull
  public final TextView title;
  @NonNull
  public final ConstraintLayout warningContainer;
  /**
   * This stays null until setSummaryViewModel runs, so calling the getter before then returns
   * null.
   */
  @Bindable
  protected FormModel summaryViewModel;

  /**
   * The argument order gives root and imageView first and warningContainer last, and each subclass
   * must cast its bindings slots in this same order.
   */
  protected AbstractSummaryBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout root, ImageView imageView, TextView infoSummary,
      RecyclerView optionList, RecyclerView itemList, RelativeLayout relativeLayout, TextView title,
      ConstraintLayout warningContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.imageView = imageView;
    this.infoSummary = infoSummary;
    this.optionList = optionList;
    this.itemList = itemList;
    this.relativeLayout = relativeLayout;
    this.title = title;
    this.warningContainer = warningContainer;
  }

  public abstract void setSummaryViewModel(@Nullable FormModel summaryViewModel);
  @Nullable
  public FormModel getSummaryViewModel() {
      return summaryViewModel;
  }
}
