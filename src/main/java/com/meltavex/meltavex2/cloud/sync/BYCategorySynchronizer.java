/*
 * Stores the downloaded categories that the generic synchronizer passes on (those not deleted and
 * without unsent local changes), inserting new ones and updating known ones.
 */
package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYCategoryMapper;
import com.meltavex.meltavex2.model.BYCategory;

/**
 * Downloads the categories changed on the server since the last sync.
 */
public class BYCategorySynchronizer extends BYEntitySynchronizer<BYCategory> {

    public BYCategorySynchronizer(BYSynchronizerListener listener) {
        super("Category", new BYCategoryMapper(), listener);
    }

    @Override
    protected void store(BYCategory downloaded, long localId) {
        // Setting the id first lets updateCategory target the existing row; an id of 0 takes the
        // insert path instead.
        downloaded.setCategoryId(localId);
        if (localId == 0) {
            MeltaVex2.dataManager().getCategoryDAO().saveCategory(downloaded);
        } else {
            MeltaVex2.dataManager().getCategoryDAO().updateCategory(downloaded);
        }
    }
}
