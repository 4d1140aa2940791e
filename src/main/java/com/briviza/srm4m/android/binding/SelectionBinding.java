/*
 * Binds a TextFormModel to a selection layout. Four observables on the model occupy slots 0–3, and
 * a change to any of them sets its own dirty bit and requests a rebind. executeBindings then
 * re-reads only what changed. The getHint value fills titleView and the getLabel value fills
 * subtitleView. The items list goes to itemList through setTextInputEntries, and the note's
 * content items go to optionList through childNodeAdapter. Replacing the model or invalidating
 * sets a bit that every mask includes, so all four observables are re-read and re-registered.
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
import android.widget.TextView;

import com.briviza.srm4m.android.app.decisiontree.adapter.ChildNodeBindingsKt;
import com.briviza.srm4m.android.app.decisiontree.adapter.SelectionBindingAdapterKt;
import com.briviza.srm4m.model.Note;
import com.briviza.srm4m.model.ObservableValue;
import com.briviza.srm4m.model.TextFormModel;

import java.util.List;

public class SelectionBinding extends AbstractSelectionBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Every view in this layout carries a binding tag, so none needs an id lookup.
    sViewsWithIds = null;
  }

  /**
   * The bits are 0x1 title, 0x2 subtitle, 0x4 options, 0x8 warning, 0x10 model and 0x20 full
   * refresh. The value is -1 until the constructor's invalidateAll replaces it.
   */
  private long dirtyFlags = -1L;

  public SelectionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Five views fill slots 0–4.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private SelectionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 4 is the number of observable slots, 0–3, used by updateRegistration and onFieldChange.
    super(bindingComponent, root, 4, (TextView) bindings[3],
        (ConstraintLayout) bindings[0],
        (RecyclerView) bindings[1],
        (TextView) bindings[2], (RecyclerView) bindings[4]
    );
    this.titleView.setTag(null);
    this.root.setTag(null);
    this.optionList.setTag(null);
    this.subtitleView.setTag(null);
    this.itemList.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x20 is part of every mask in executeBindings, so the next pass reapplies all four values.
      dirtyFlags = 0x20L;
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
        setSelectionViewModel((TextFormModel) variable);
        break;
      default:
        variableSet = false;
        break;
    }
    return variableSet;
  }

  @Override
  public void setSelectionViewModel(@Nullable TextFormModel SelectionViewModel) {
    this.selectionViewModel = SelectionViewModel;
    synchronized (this) {
      // 0x10 is in every mask too, so all observables are re-read against the new model. A null
      // model gives null text and null lists for every view.
      dirtyFlags |= 0x10L;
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
        return onSubtitleChanged((ObservableValue<String>) object,
            fieldId);
      case 2:
        return onOptionsChanged(
            (ObservableValue<List<TextFormModel.ItemText>>) object,
            fieldId);
      case 3:
        return onWarningChanged((ObservableValue<Note>) object, fieldId);
    }
    return false;
  }

  private boolean onTitleChanged(ObservableValue<String> selectionViewModelTitle,
      int fieldId) {
    // Only field id 0 marks a value dirty. Other ids return false and cause no rebind, and the
    // three handlers below follow the same rule.
    if (fieldId == 0) {
      synchronized (this) {
        dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  private boolean onSubtitleChanged(
      ObservableValue<String> selectionViewModelSubtitle,
      int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        dirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  private boolean onOptionsChanged(
      ObservableValue<List<TextFormModel.ItemText>> selectionViewModelOptions,
      int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        dirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  private boolean onWarningChanged(
      ObservableValue<Note> selectionViewModelWarning,
      int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        dirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // The snapshot is taken and the field cleared under the lock, so a change that arrives
    // mid-pass schedules another pass.
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    String selectionViewModelTitleGet = null;
    String selectionViewModelSubtitleGet = null;
    ObservableValue<String> selectionViewModelSubtitle = null;
    List<TextFormModel.ItemText> selectionViewModelOptionsGet = null;
    List<Note.NoteContent> selectionViewModelWarningItemsGet = null;
    Note selectionViewModelWarningGet = null;
    ObservableValue<String> selectionViewModelTitle = null;
    TextFormModel selectionViewModel = this.selectionViewModel;
    ObservableValue<Note> selectionViewModelWarning = null;
    ObservableValue<List<TextFormModel.ItemText>> selectionViewModelOptions = null;

    // 0x3f covers every bit. When none is set, no view is touched.
    if ((dirtyFlags & 0x3fL) != 0) {

      // 0x31 covers the title bit, the model bit and a full refresh. For example, with only 0x2
      // set, this block and the options and warning blocks are skipped. Their locals stay null,
      // but they are never applied.
      if ((dirtyFlags & 0x31L) != 0) {
        // read selectionViewModel.title
        selectionViewModelTitle = (selectionViewModel != null) ? selectionViewModel.getHint() : null;
        // Re-points slot 0 at the current observable, dropping the old model's observable. A null
        // observable unregisters the slot.
        updateRegistration(0, selectionViewModelTitle);

        if (selectionViewModelTitle != null) {
          // read selectionViewModel.title.get()
          selectionViewModelTitleGet = selectionViewModelTitle.getValue();
        }
      }
      if ((dirtyFlags & 0x32L) != 0) {
        // read selectionViewModel.subtitle
        selectionViewModelSubtitle =
            (selectionViewModel != null) ? selectionViewModel.getLabel() : null;
        updateRegistration(1, selectionViewModelSubtitle);

        if (selectionViewModelSubtitle != null) {
          // read selectionViewModel.subtitle.get()
          selectionViewModelSubtitleGet = selectionViewModelSubtitle.getValue();
        }
      }
      if ((dirtyFlags & 0x34L) != 0) {
        // read selectionViewModel.options
        selectionViewModelOptions =
            (selectionViewModel != null) ? selectionViewModel.getItems() : null;
        updateRegistration(2, selectionViewModelOptions);

        if (selectionViewModelOptions != null) {
          // read selectionViewModel.options.get()
          selectionViewModelOptionsGet = selectionViewModelOptions.getValue();
        }
      }
      // The note can be missing at two levels: a null observable or a null note both leave the
      // item list null.
      if ((dirtyFlags & 0x38L) != 0) {
        // read selectionViewModel.warning
        selectionViewModelWarning =
            (selectionViewModel != null) ? selectionViewModel.getNote() : null;
        updateRegistration(3, selectionViewModelWarning);

        if (selectionViewModelWarning != null) {
          // read selectionViewModel.warning.get()
          selectionViewModelWarningGet = selectionViewModelWarning.getValue();
        }

        if (selectionViewModelWarningGet != null) {
          // read selectionViewModel.warning.get().getItems()
          selectionViewModelWarningItemsGet = selectionViewModelWarningGet.getItems();
        }
      }
    }
    if ((dirtyFlags & 0x31L) != 0) {
      TextViewBindingAdapter.setText(this.titleView,
          selectionViewModelTitleGet);
    }
    if ((dirtyFlags & 0x38L) != 0) {
      // The note's content items populate optionList. When there is no note, the list is null.
      ChildNodeBindingsKt.childNodeAdapter(this.optionList, selectionViewModelWarningItemsGet);
    }
    if ((dirtyFlags & 0x32L) != 0) {
      TextViewBindingAdapter.setText(this.subtitleView,
          selectionViewModelSubtitleGet);
    }
    if ((dirtyFlags & 0x34L) != 0) {
      // The model's items populate itemList, and a null list is passed on unchanged.
      SelectionBindingAdapterKt.setTextInputEntries(this.itemList, selectionViewModelOptionsGet);
    }
  }
}
