/*
 * Defines the binding for an item with a RelativeLayout root and one bindable FormattedUriContent
 * kept as item. A subclass implements setItem, and getItem returns the stored field, which is null
 * until set.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.briviza.srm4m.model.Note.NoteContent.FormattedUriContent;

public abstract class RelativeItemBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  @Bindable
  protected FormattedUriContent mItem;

  /**
   * Only the root layout is exposed. The constructor stores it and passes the local field count to
   * ViewDataBinding.
   */
  protected RelativeItemBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
  }

  public abstract void setItem(@Nullable FormattedUriContent item);
  @Nullable
  public FormattedUriContent getItem() {
      return mItem;
  }
}
