/*
 * Implements the figure item binding. The constructor finds six views in the inflated layout, and
 * each setter stores its variable, sets one bit in mDirtyFlags and requests a rebind.
 * executeBindings takes and clears those bits under the object lock. It then sets the figure
 * icon's visibility from the note's URI and hands note, status and three views to
 * BindingAdapters.bindFigure.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.briviza.srm4m.core.sync.logging.Logger;
import com.briviza.srm4m.model.Note.NoteContent.UriContent;
import com.briviza.srm4m.official.frontend_android.R;

public class FigureItemBindingImpl extends FigureItemBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static  {
    sIncludes = null;
    // Views found by id rather than by tag get their slots in the bindings array here. These come
    // after the three tagged views at slots 0 to 2.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.errorFigureLayout, 3);
    sViewsWithIds.put(R.id.figureImageError, 4);
    sViewsWithIds.put(R.id.item_note_text_value, 5);
  }

  public FigureItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings fills six slots from the root view, using its tags and sViewsWithIds. sIncludes
    // is null, so no included layouts are mapped.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private FigureItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.support.constraint.ConstraintLayout) bindings[3]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.RelativeLayout) bindings[0]
        , (android.widget.TextView) bindings[5]
        , (android.widget.ImageView) bindings[2]
        , (com.caverock.androidsvg.SVGImageView) bindings[1]
        );
    // Only the three views that mapBindings found by tag have their tags cleared. setRootTag then
    // ties this binding to the root view.
    this.errorLayout.setTag(null);
    this.figureIcon.setTag(null);
    this.figure.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 means invalidate all. It falls inside both masks used in executeBindings, 0x5 and
        // 0x7, so both the icon visibility and the figure are refreshed.
        mDirtyFlags = 0x4L;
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
    // Id 3 goes to setNote and id 4 goes to setStatus. Any other id returns false, and a value of
    // the wrong type fails the cast.
    boolean variableSet = true;
    if (3 == variableId) {
      setNote((UriContent) variable);
    }
    else if (4 == variableId) {
      setStatus((Logger) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setNote(@Nullable UriContent Note) {
    this.mNote = Note;
    // The bit is set under the same lock that executeBindings uses to read and clear mDirtyFlags,
    // so this set and that read-and-clear do not interleave.
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  public void setStatus(@Nullable Logger Status) {
    this.mStatus = Status;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(4);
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
    java.lang.String noteUri = null;
    UriContent note = mNote;
    Logger status = mStatus;
    int figureIconVisibility = 0;

    if ((dirtyFlags & 0x7L) != 0) {
        if ((dirtyFlags & 0x5L) != 0) {
          // Example: a null note leaves noteUri null, which counts as not empty, so the visibility
          // stays 0, which is View.VISIBLE.
          if (note != null) {
            noteUri = note.getUri();
          }
          boolean noteUriEqualsStringEmpty;
          if (noteUri != null) {
            noteUriEqualsStringEmpty = noteUri.equals("");
          }
          else {
            noteUriEqualsStringEmpty = false;
          }
          if((dirtyFlags & 0x5L) != 0) {
            if(noteUriEqualsStringEmpty) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
          }
          // an empty uri hides the figure icon
          if (noteUriEqualsStringEmpty) {
            figureIconVisibility = View.GONE;
          }
        }
    }
    // A status-only change sets just 0x2 and misses this mask, so the icon keeps its current
    // visibility. bindFigure below still runs with the current values of both variables.
    if ((dirtyFlags & 0x5L) != 0) {
      this.figureIcon.setVisibility(figureIconVisibility);
    }
    if ((dirtyFlags & 0x7L) != 0) {
        com.briviza.srm4m.android.binding.BindingAdapters.bindFigure(this.figure, note, this.rootLayout, this.figureIcon, status);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): note
      flag 1 (0x2L): status
    flag mapping end*/
}
