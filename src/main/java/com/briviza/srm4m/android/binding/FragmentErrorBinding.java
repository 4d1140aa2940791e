/*
 * Abstract binding for an error layout: it exposes six views as public final fields and holds a
 * TitledModel variable in mModel, which getModel returns. Subclasses implement setModel.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.briviza.srm4m.model.TitledModel;

public abstract class FragmentErrorBinding extends ViewDataBinding {
  @NonNull
  public final TextView textView;
  @NonNull
  public final TextView textView2;
  @NonNull
  public final ConstraintLayout viewSynchronisation;
  @NonNull
  public final TextView textView3;
  @NonNull
  public final TextView textView4;
  @NonNull
  public final TextView textView5;

  /**
   * The last three arguments are stored under other names: emptyText goes into textView3,
   * statusText into textView4 and textView7 into textView5. Callers must pass them in that order.
   */
  protected FragmentErrorBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      TextView textView, TextView textView2, ConstraintLayout viewSynchronisation,
      TextView emptyText, TextView statusText, TextView textView7) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textView =textView;
    this.textView2 =textView2;
    this.viewSynchronisation =viewSynchronisation;
    this.textView3 =emptyText;
    this.textView4 =statusText;
    this.textView5 =textView7;
  }
  public abstract void setModel(@Nullable TitledModel model);
  @Nullable
  public TitledModel getModel() {
      return mModel;
  }
  /**
   * Marked Bindable so property-change notifications can refer to it. It reads as null until a
   * value is assigned.
   */
  @Bindable
  protected TitledModel mModel;
}
