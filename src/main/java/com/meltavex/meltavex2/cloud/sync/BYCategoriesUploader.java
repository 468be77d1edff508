/*
 * Feeds changed categories to the generic uploader under the kind name "Category", the same name
 * the mappers and the category synchronizer pass to the sync DAO when they translate ids.
 */
package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYCategoryMapper;
import com.meltavex.meltavex2.model.BYCategory;

import java.util.List;

/**
 * Sends the changed categories and stores the cloud ids the server returns.
 */
public class BYCategoriesUploader extends BYEntityUploader<BYCategory> {

    public BYCategoriesUploader() {
        super("Category", new BYCategoryMapper());
    }

    @Override
    protected List<BYCategory> loadChanged() {
        return MeltaVex2.dataManager().getCategoryDAO().loadChangedCategories();
    }

    @Override
    protected long localId(BYCategory uploaded) {
        return uploaded.getCategoryId();
    }
}
