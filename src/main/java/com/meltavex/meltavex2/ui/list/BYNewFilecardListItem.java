package com.meltavex.meltavex2.ui.list;

import android.app.Activity;

import com.meltavex.meltavex2.R;

/**
 * "New filecard" row; a click asks BYListActivity to create a filecard.
 */
public class BYNewFilecardListItem extends BYNewListItem {

    public BYNewFilecardListItem(Activity activity) {
        super(activity, R.string.listitem_new_filecard);
    }

    @Override
    public void onClick() {
        getListActivity().addNewFilecard();
    }
}
