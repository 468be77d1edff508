package com.meltavex.meltavex2.ui.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One row of a BYAbstractListViewAdapter. The adapter sets the activity and calls createView for
 * every getView; subclasses fill the inflated row in fillListItem.
 */
public abstract class BYAbstractListItem {

    private final int listItemResource;
    private boolean clickable;
    private Activity activity;

    protected BYAbstractListItem(int layoutRes) {
        this.listItemResource = layoutRes;
    }

    /**
     * Inflates the row layout with the activity's inflater (no parent) and fills it.
     */
    public View createView() {
        View view = LayoutInflater.from(getActivity()).inflate(getListItemResource(), null);
        fillListItem(view);
        return view;
    }

    public int getListItemResource() {
        return listItemResource;
    }

    public abstract void fillListItem(View inflatedView);

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    protected Activity getActivity() {
        return activity;
    }

    public void onClick() {
    }

    public void onLongClick() {
    }

    public abstract long getId();
}
