/*
 * Defines the binding for an item that shows an image beside text. It holds three views fixed at
 * construction and one bindable SimpleTextContent kept as summary. A subclass implements
 * setSummary, and getSummary returns the stored field, which is null until set.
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

import com.briviza.srm4m.model.Note.NoteContent.SimpleTextContent;

public abstract class ImageTextItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView textView;

  @Bindable
  protected SimpleTextContent mSummary;

  /**
   * The local field count goes to ViewDataBinding unchanged, and the three views are stored in
   * final fields in argument order.
   */
  protected ImageTextItemBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageView imageView, ConstraintLayout container, TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.container = container;
    this.textView = textView;
  }

  public abstract void setSummary(@Nullable SimpleTextContent summary);
  @Nullable
  public SimpleTextContent getSummary() {
      return mSummary;
  }
}
