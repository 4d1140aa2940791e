/*
 * Implements the image-and-text item binding, in which only the summary's text reaches a view.
 * setSummary stores the value, sets dirty bit 0x1 and requests a rebind, while invalidateAll sets
 * 0x2. executeBindings clears both bits under the lock and, if either was set, writes the
 * summary's text into textView.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.briviza.srm4m.model.Note.NoteContent.SimpleTextContent;
import com.briviza.srm4m.official.frontend_android.R;

public class ImageTextItemBindingImpl extends ImageTextItemBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static  {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // imageView has an id and no tag, so it is found through this table at slot 2. That slot
    // follows the two tagged views at slots 0 and 1.
    sViewsWithIds.put(R.id.imageView, 2);
  }

  public ImageTextItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private ImageTextItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[2]
        , (android.support.constraint.ConstraintLayout) bindings[0]
        , (android.widget.TextView) bindings[1]
        );
    // Only the tagged container and textView have their tags cleared. imageView was found by id,
    // so it is left as it is.
    this.container.setTag(null);
    this.textView.setTag(null);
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
    // Id 2 is the only variable this binding accepts. Any other id leaves the binding unchanged
    // and returns false.
    boolean variableSet = true;
    if (2 == variableId) {
      setSummary((SimpleTextContent) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setSummary(@Nullable SimpleTextContent Summary) {
    this.mSummary = Summary;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(2);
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
    java.lang.String summaryText = null;
    SimpleTextContent summary = mSummary;

    // Example: a null summary still passes the mask check, so summaryText stays null and that null
    // is passed to setText, clearing the shown text.
    if ((dirtyFlags & 0x3L) != 0 && summary != null) {
      summaryText = summary.getText();
    }
    if ((dirtyFlags & 0x3L) != 0) {
      android.databinding.adapters.TextViewBindingAdapter.setText(this.textView, summaryText);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): summary
    flag mapping end*/
}
