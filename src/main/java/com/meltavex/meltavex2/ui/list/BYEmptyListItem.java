package com.meltavex.meltavex2.ui.list;

import android.view.View;

import com.meltavex.meltavex2.R;

/**
 * Spacer row without content, placed above the lessons of a category. Not clickable.
 */
public class BYEmptyListItem extends BYAbstractListItem {

    public BYEmptyListItem() {
        super(R.layout.listitem_empty);
        setClickable(false);
    }

    @Override
    public void fillListItem(View inflatedView) {
        // the spacer has nothing to fill
    }

    @Override
    public long getId() {
        return 0;
    }
}
