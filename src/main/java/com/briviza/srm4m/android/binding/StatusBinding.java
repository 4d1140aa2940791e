/*
 * Defines the binding for a status row. It holds five views fixed at construction and one bindable
 * FormField kept as status. A subclass implements setStatus, and getStatus returns the stored
 * field, which is null until set.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briviza.srm4m.model.FormModel.FormField;

public abstract class StatusBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView text;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final ImageView arrow;

  @Bindable
  protected FormField mStatus;

  /**
   * The local field count is passed to ViewDataBinding as the number of observable values the
   * subclass can register. The views are stored in argument order.
   */
  protected StatusBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageView icon, ConstraintLayout container, TextView text,
      ImageView badge, ImageView arrow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.container = container;
    this.text = text;
    this.badge = badge;
    this.arrow = arrow;
  }

  public abstract void setStatus(@Nullable FormField status);
  @Nullable
  public FormField getStatus() {
      return mStatus;
  }
}
