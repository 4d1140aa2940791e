/*
 * Implements the binding for this item by handing the item and an inner ImageView to
 * BindingAdapters.bindFileReference. setItem stores the value, marks bit 0x1 and requests a
 * rebind, while invalidateAll marks 0x2. executeBindings clears both bits under the lock and calls
 * the adapter when either bit was set.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.briviza.srm4m.model.Note.NoteContent.FormattedUriContent;

public class RelativeItemBindingImpl extends RelativeItemBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static  {
    sIncludes = null;
    sViewsWithIds = null;
  }
  /**
   * The ImageView at slot 1 is kept here privately rather than on the base class, so only this
   * binding updates it.
   */
  @NonNull
  private final android.widget.ImageView mboundView1;

  public RelativeItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private RelativeItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.RelativeLayout) bindings[0]
        );
    this.rootLayout.setTag(null);
    // This field is assigned after super() because the base constructor takes only the root
    // layout. Its tag is then cleared in the same way as the root's tag.
    this.mboundView1 = (android.widget.ImageView) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Variable id 5 is the only one accepted, and it matches the id that setItem passes to
    // notifyPropertyChanged.
    if (5 == variableId) {
      setItem((FormattedUriContent) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable FormattedUriContent Item) {
    this.mItem = Item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    FormattedUriContent item = mItem;

    if ((dirtyFlags & 0x3L) != 0) {
        // The adapter is called with item even when item is null, so bindFileReference decides
        // what the image shows for a missing item.
        com.briviza.srm4m.android.binding.BindingAdapters.bindFileReference(this.mboundView1, item);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): item
    flag mapping end*/
}
