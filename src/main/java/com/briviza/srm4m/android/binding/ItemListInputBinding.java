/*
 * Binds one list choice to a TextView. setItem stores the item and asks for a rebind.
 * executeBindings registers the item's three observables, sets the text from value, and passes
 * selected and disabled to listInputItem. A change in any registered observable reaches
 * onFieldChange, which marks the whole binding dirty again.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.briviza.srm4m.android.app.decisiontree.adapter.NodeListBindingsKt;
import com.briviza.srm4m.model.ListModel;

/**
 * Binding of item_list_input: one choice of a list step, its text and its selected and disabled
 * states. Observed fields: 0 value, 1 selected, 2 disabled.
 */
public class ItemListInputBinding extends ViewDataBinding {
    @NonNull
    public final TextView text;
    @Nullable
    private ListModel.Item mItem;
    private boolean dirty;

    public ItemListInputBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the number of observable slots that executeBindings registers.
        super(bindingComponent, root, 3);
        // mapBindings gets no id table here, so slot 0 holds the tagged root, which is cast to the
        // text view.
        text = (TextView) mapBindings(bindingComponent, root, 1, null, null)[0];
        text.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Nullable
    public ListModel.Item getItem() {
        return mItem;
    }

    public void setItem(@Nullable ListModel.Item item) {
        mItem = item;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 1 is this binding's id for the item variable; other ids return false.
        if (variableId == 1) {
            setItem((ListModel.Item) variable);
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any change, in any slot or field, rebinds the whole item; returning true tells the base
        // class a rebind is needed.
        invalidateAll();
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        ListModel.Item item = mItem;
        // A null item leaves the text and the registrations as they were.
        if (item == null) {
            return;
        }
        // Registering again moves the listeners to this item's observables, so an earlier item no
        // longer triggers rebinds.
        updateRegistration(0, item.getValue());
        updateRegistration(1, item.getSelected());
        updateRegistration(2, item.getDisabled());
        text.setText(item.getValue().getValue());
        NodeListBindingsKt.listInputItem(text, item.getSelected().getValue(), item.getDisabled().getValue());
    }
}
