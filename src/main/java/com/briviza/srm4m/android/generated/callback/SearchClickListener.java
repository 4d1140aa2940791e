package com.briviza.srm4m.android.generated.callback;

import android.view.View;

/**
 * A click listener of a binding: it hands the click on to its binding with the id of the view that
 * was clicked.
 */
public final class SearchClickListener implements View.OnClickListener {
    private final ClickHandler listener;
    private final int sourceId;

    public SearchClickListener(ClickHandler listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        listener.onClick(sourceId, callbackArg_0);
    }

    public interface ClickHandler {
        void onClick(int sourceId, View callbackArg_0);
    }
}
