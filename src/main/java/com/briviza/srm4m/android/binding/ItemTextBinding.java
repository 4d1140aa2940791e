/*
 * Defines the binding for a plain text item. It holds a RelativeLayout root and a TextView fixed
 * at construction, plus one bindable TextContent kept as item. A subclass implements setItem, and
 * getItem returns the stored field, which is null until set.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briviza.srm4m.model.Note.NoteContent.TextContent;

public abstract class ItemTextBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TextView textView;

  @Bindable
  protected TextContent mItem;

  /**
   * Stores both views unchanged and passes the local field count to ViewDataBinding.
   */
  protected ItemTextBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout rootLayout, TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.textView = textView;
  }

  public abstract void setItem(@Nullable TextContent item);
  @Nullable
  public TextContent getItem() {
      return mItem;
  }
}
