package com.meltavex.meltavex2.ui.dialog;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.ui.BYListActivity;

/**
 * Names a new category. The list activity has no method that saves a category, so the dialog
 * saves it, marked as changed for the next upload, and then reloads the list.
 */
public class BYNewCategoryDialog extends BYNewItemDialog {

    private final BYListActivity activity;

    public BYNewCategoryDialog(BYListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected int getTitleResource() {
        return R.string.dialog_new_category_title;
    }

    @Override
    protected void save(String name) {
        final BYCategory category = new BYCategory();
        category.setName(name);
        category.setChanged(true);
        category.setDeleted(false);
        category.setLastModified(System.currentTimeMillis());
        MeltaVex2.dataManager().getCategoryDAO().saveCategory(category);

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                activity.addListViewItems();
            }
        });
    }
}
