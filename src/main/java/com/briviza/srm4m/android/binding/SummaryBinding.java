/*
 * Binds a FormModel to a summary layout. The header, rows and note observables occupy slots 0–2,
 * and a change to any of them sets a dirty bit and requests a rebind. executeBindings then
 * refreshes only the views those bits feed. The header text goes to title, the rows go to itemList
 * through setSummaryItems, and the note's content items go to optionList through childNodeAdapter.
 * Setting a new model or invalidating sets a bit that every mask includes, so all three
 * observables are re-read and re-registered together.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briviza.srm4m.android.app.decisiontree.adapter.DecisionTreeBindingAdapter;
import com.briviza.srm4m.android.app.decisiontree.adapter.ChildNodeBindingsKt;
import com.briviza.srm4m.model.FormModel;
import com.briviza.srm4m.model.Note;
import com.briviza.srm4m.model.ObservableValue;
import com.briviza.srm4m.official.frontend_android.R;

import java.util.List;

public class SummaryBinding extends AbstractSummaryBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slots 4–7 hold views with no binding, which are found by id. Slots 0–3 are found by tag.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.info_summary, 4);
    sViewsWithIds.put(R.id.warning_container, 5);
    sViewsWithIds.put(R.id.imageView2, 6);
    sViewsWithIds.put(R.id.relative, 7);
  }

  /**
   * The bits are 0x1 title, 0x2 items, 0x4 warning, 0x8 model and 0x10 full refresh. The value is
   * -1 until invalidateAll replaces it.
   */
  private long dirtyFlags = -1L;

  public SummaryBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Eight views fill slots 0–7.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private SummaryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 3 is the number of observable slots. Slot indices do not follow parameter order: title
    // is slot 1, itemList is slot 2 and optionList is slot 3.
    super(bindingComponent, root, 3, (ConstraintLayout) bindings[0],
        (ImageView) bindings[6], (TextView) bindings[4],
        (RecyclerView) bindings[3], (RecyclerView) bindings[2],
        (RelativeLayout) bindings[7], (TextView) bindings[1],
        (ConstraintLayout) bindings[5]
    );
    // Only the four views found by tag, slots 0–3, have their tags cleared.
    this.root.setTag(null);
    this.optionList.setTag(null);
    this.itemList.setTag(null);
    this.title.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x10 is part of 0x19, 0x1a and 0x1c, so the next pass reapplies all three values.
      dirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    switch (variableId) {
      // Only variable id 7 is handled. Any other id returns false, and a wrong object type throws
      // at the cast.
      case 7:
        setSummaryViewModel((FormModel) variable);
        break;
      default:
        variableSet = false;
        break;
    }
    return variableSet;
  }

  @Override
  public void setSummaryViewModel(@Nullable FormModel SummaryViewModel) {
    this.summaryViewModel = SummaryViewModel;
    synchronized (this) {
      // 0x8 is also in every mask. A null model gives null text and null lists.
      dirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot numbers match those passed to updateRegistration. An unknown slot reports no change.
    switch (localFieldId) {
      case 0:
        return onTitleChanged((ObservableValue<String>) object,
            fieldId);
      case 1:
        return onItemsChanged(
            (ObservableValue<List<FormModel.FormField>>) object,
            fieldId);
      case 2:
        return onWarningChanged((ObservableValue<Note>) object, fieldId);
    }
    return false;
  }

  private boolean onTitleChanged(
      ObservableValue<String> summaryViewModelTitle, int fieldId) {
    // Only field id 0 marks a value dirty. Other ids return false, and the two handlers below
    // follow the same rule.
    if (fieldId == 0) {
      synchronized (this) {
        dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  private boolean onItemsChanged(
      ObservableValue<List<FormModel.FormField>> summaryViewModelItems,
      int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        dirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  private boolean onWarningChanged(
      ObservableValue<Note> summaryViewModelWarning, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        dirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // The snapshot is taken and the field cleared under the lock, so changes that arrive during
    // the pass trigger another pass.
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    String summaryViewModelTitleGet = null;
    List<FormModel.FormField> summaryViewModelItemsGet = null;
    List<Note.NoteContent> summaryViewModelWarningItemsGet = null;
    ObservableValue<String> summaryViewModelTitle = null;
    ObservableValue<Note> summaryViewModelWarning = null;
    FormModel summaryViewModel = this.summaryViewModel;
    ObservableValue<List<FormModel.FormField>> summaryViewModelItems = null;
    Note summaryViewModelWarningGet = null;

    // 0x1f covers every bit. When none is set, nothing is read or applied.
    if ((dirtyFlags & 0x1fL) != 0) {

      // 0x19 covers the title, the model and a full refresh. For example, a rows change alone
      // (0x2) skips this block and the warning block, so only itemList is updated.
      if ((dirtyFlags & 0x19L) != 0) {
        // read summaryViewModel.title
        summaryViewModelTitle = (summaryViewModel != null) ? summaryViewModel.getHeader() : null;
        updateRegistration(0, summaryViewModelTitle);

        if (summaryViewModelTitle != null) {
          // read summaryViewModel.title.get()
          summaryViewModelTitleGet = summaryViewModelTitle.getValue();
        }
      }
      if ((dirtyFlags & 0x1aL) != 0) {
        // read summaryViewModel.items
        summaryViewModelItems = (summaryViewModel != null) ? summaryViewModel.getRows() : null;
        updateRegistration(1, summaryViewModelItems);

        if (summaryViewModelItems != null) {
          // read summaryViewModel.items.get()
          summaryViewModelItemsGet = summaryViewModelItems.getValue();
        }
      }
      // A null observable or a null note both leave the warning items null.
      if ((dirtyFlags & 0x1cL) != 0) {
        // read summaryViewModel.warning
        summaryViewModelWarning = (summaryViewModel != null) ? summaryViewModel.getNote() : null;
        updateRegistration(2, summaryViewModelWarning);

        if (summaryViewModelWarning != null) {
          // read summaryViewModel.warning.get()
          summaryViewModelWarningGet = summaryViewModelWarning.getValue();
        }

        if (summaryViewModelWarningGet != null) {
          // read summaryViewModel.warning.get().getItems()
          summaryViewModelWarningItemsGet = summaryViewModelWarningGet.getItems();
        }
      }
    }
    if ((dirtyFlags & 0x1cL) != 0) {
      // The note's content items populate optionList, and the list is null when there is no note.
      ChildNodeBindingsKt.childNodeAdapter(this.optionList, summaryViewModelWarningItemsGet);
    }
    if ((dirtyFlags & 0x1aL) != 0) {
      // Rows go to itemList even when they are null, so a cleared model still reaches the adapter.
      DecisionTreeBindingAdapter.setSummaryItems(this.itemList, summaryViewModelItemsGet);
    }
    // The header text is written only when 0x1, 0x8 or 0x10 is set.
    if ((dirtyFlags & 0x19L) != 0) {
      TextViewBindingAdapter.setText(this.title,
          summaryViewModelTitleGet);
    }
  }
}
