/*
 * Implements the status row binding, which tracks the FormField itself and two observable values
 * inside it, highlight and content. setStatus marks bit 0x4, a change reported by either
 * registered ObservableValue reaches onFieldChange and marks 0x1 or 0x2, and invalidateAll marks
 * 0x8. executeBindings takes and clears these bits under the lock and registers listeners on the
 * current observables. It then sets the icon, badge and arrow visibility and the container's
 * bottom padding from highlight, and sets the text from content.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;

import com.briviza.srm4m.model.ObservableValue;
import com.briviza.srm4m.model.FormModel.FormField;
import com.briviza.srm4m.official.frontend_android.R;

public class StatusBindingImpl extends StatusBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static  {
    sIncludes = null;
    // Only the container at slot 5 is found by id. The other five views are tagged at slots 0 to
    // 4.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.container_result, 5);
  }
  /**
   * This is the root ConstraintLayout at slot 0, kept privately so that executeBindings can set
   * its bottom padding and read dimensions from its resources.
   */
  @NonNull
  private final ConstraintLayout mboundView0;

  public StatusBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private StatusBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 2 reserves the two observable slots that updateRegistration uses:
    // slot 0 for highlight and slot 1 for content.
    super(bindingComponent, root, 2
        , (android.widget.ImageView) bindings[3]
        , (ConstraintLayout) bindings[5]
        , (android.widget.TextView) bindings[1]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.ImageView) bindings[2]
        );
    this.icon.setTag(null);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.text.setTag(null);
    this.badge.setTag(null);
    this.arrow.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x8 is the invalidate-all bit. Both masks in executeBindings, 0xd and 0xe, include it,
        // so everything is recomputed.
        mDirtyFlags = 0x8L;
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
    if (7 == variableId) {
      setStatus((FormField) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setStatus(@Nullable FormField Status) {
    this.mStatus = Status;
    synchronized(this) {
      // Replacing the status affects both observed values, which is why 0x4 sits in both masks in
      // executeBindings.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }

  /**
   * Called when an observable registered under localFieldId changes. Returning true tells the base
   * class to schedule a rebind.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeStatusFlag((ObservableValue<java.lang.Boolean>) object, fieldId);
      case 1 :
        return onChangeStatusText((ObservableValue<java.lang.String>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeStatusFlag(ObservableValue<java.lang.Boolean> StatusFlag, int fieldId) {
    // Only field id 0 marks a rebind. A change reported with any other id returns false and leaves
    // the views as they are.
    switch (fieldId) {
      case 0: {
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }
  private boolean onChangeStatusText(ObservableValue<java.lang.String> StatusText, int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    FormField status = mStatus;
    java.lang.String statusContentValue = null;
    int iconVisibility = View.VISIBLE;
    boolean highlightIsNull;
    boolean highlight;
    int badgeVisibility;
    int arrowVisibility;

    if ((dirtyFlags & 0xfL) != 0) {
        if ((dirtyFlags & 0xdL) != 0) {
            ObservableValue<java.lang.Boolean> statusFlag = null;
            if (status != null) {
              statusFlag = status.getHighlight();
            }
            // Registration moves the slot-0 listener to the current highlight observable, or drops
            // it when there is none, so later highlight changes come back through onFieldChange.
            updateRegistration(0, statusFlag);
            java.lang.Boolean highlightValue = null;
            if (statusFlag != null) {
              highlightValue = statusFlag.getValue();
            }
            highlightIsNull = highlightValue == null;
            // safeUnbox turns a null Boolean into false, so a missing value gives highlightIsNull
            // true and highlight false.
            highlight = ViewDataBinding.safeUnbox(highlightValue);
            if (highlightIsNull) {
                    dirtyFlags |= 0x2000L;
            }
            else {
                    dirtyFlags |= 0x1000L;
            }
            if (highlight) {
                    dirtyFlags |= 0x20L | 0x80L;
            }
            else {
                    dirtyFlags |= 0x10L | 0x40L;
            }
            // the badge shows only while no highlight value is known
            badgeVisibility = highlightIsNull ? View.VISIBLE : View.GONE;
            // The arrow is visible only when highlight is true. For a false or missing value it is
            // GONE.
            arrowVisibility = highlight ? View.VISIBLE : View.GONE;
        }
        else {
            // These defaults are never applied to a view, because the view updates below use the
            // same 0xd mask and this branch runs only when that mask is clear.
            badgeVisibility = 0;
            highlight = false;
            highlightIsNull = false;
            arrowVisibility = 0;
        }
        // Mask 0xe covers content (0x2), status and invalidate all, so a highlight-only change
        // skips reading the text.
        if ((dirtyFlags & 0xeL) != 0) {
            ObservableValue<java.lang.String> statusText = null;
            if (status != null) {
              statusText = status.getContent();
            }
            updateRegistration(1, statusText);
            if (statusText != null) {
              statusContentValue = statusText.getValue();
            }
        }
    }
    else {
        arrowVisibility = 0;
        badgeVisibility = 0;
        highlight = false;
        highlightIsNull = false;
    }
    float containerPaddingBottom = 0f;
    if ((dirtyFlags & 0xdL) != 0) {
        // a missing or set highlight keeps the full bottom margin and hides the icon
        boolean highlightNullOrSet = highlightIsNull || highlight;
        if (highlightNullOrSet) {
                dirtyFlags |= 0x200L | 0x800L;
        }
        else {
                dirtyFlags |= 0x100L | 0x400L;
        }
        // Worked cases: true gives badge GONE, arrow VISIBLE, icon GONE and
        // margin_container_result padding. False gives badge GONE, arrow GONE, icon VISIBLE and
        // margin_container_result_null padding. Null gives badge VISIBLE, arrow GONE, icon GONE
        // and margin_container_result padding.
        containerPaddingBottom = highlightNullOrSet
            ? this.mboundView0.getResources().getDimension(R.dimen.margin_container_result)
            : this.mboundView0.getResources().getDimension(R.dimen.margin_container_result_null);
        if (highlightNullOrSet) {
          iconVisibility = View.GONE;
        }
    }
    if ((dirtyFlags & 0xdL) != 0) {
      this.icon.setVisibility(iconVisibility);
      ViewBindingAdapter.setPaddingBottom(this.mboundView0, containerPaddingBottom);
      this.badge.setVisibility(badgeVisibility);
      this.arrow.setVisibility(arrowVisibility);
    }
    if ((dirtyFlags & 0xeL) != 0) {
      // A null status or content observable leaves statusContentValue null. That null is still
      // written, so the text is cleared.
      TextViewBindingAdapter.setText(this.text, statusContentValue);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): status.highlight
      flag 1 (0x2L): status.content
      flag 2 (0x4L): status
      flag 3 (0x8L): invalidate all
    flag mapping end*/
}
