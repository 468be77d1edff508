package com.meltavex.meltavex2.ui.list;

import android.app.Activity;

import com.meltavex.meltavex2.R;

/**
 * "New category" row; a click asks BYListActivity to create a category.
 */
public class BYNewCategoryListItem extends BYNewListItem {

    public BYNewCategoryListItem(Activity activity) {
        super(activity, R.string.listitem_new_category);
    }

    @Override
    public void onClick() {
        getListActivity().addNewCategory();
    }
}
