/*
 * Defines the binding for a figure list item. It holds six views fixed at construction and two
 * bindable variables: a Logger kept as status and a UriContent kept as note. Subclasses implement
 * both setters, and the getters just return the stored fields, which are null until set.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briviza.srm4m.core.sync.logging.Logger;
import com.briviza.srm4m.model.Note.NoteContent.UriContent;
import com.caverock.androidsvg.SVGImageView;

public abstract class FigureItemBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final RelativeLayout errorLayout;

  @NonNull
  public final TextView noteValue;

  @NonNull
  public final ImageView figureIcon;

  @NonNull
  public final SVGImageView figure;

  @Bindable
  protected Logger mStatus;

  @Bindable
  protected UriContent mNote;

  /**
   * Stores each view unchanged in its final field and hands the local field count to
   * ViewDataBinding.
   */
  protected FigureItemBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout rootLayout, ImageView icon,
      RelativeLayout errorLayout, TextView noteValue, ImageView figureIcon,
      SVGImageView figure) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.icon = icon;
    this.errorLayout = errorLayout;
    this.noteValue = noteValue;
    this.figureIcon = figureIcon;
    this.figure = figure;
  }

  public abstract void setStatus(@Nullable Logger status);
  @Nullable
  public Logger getStatus() {
      return mStatus;
  }

  public abstract void setNote(@Nullable UriContent note);
  @Nullable
  public UriContent getNote() {
      return mNote;
  }
}
