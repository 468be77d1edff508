package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYLearnSelectionMapper;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYLearnSelection;

/**
 * Downloads the learn selections changed on the server since the last sync. A category has one
 * selection per learn method: a new one replaces the one stored for them.
 */
public class BYLearnSelectionSynchronizer extends BYEntitySynchronizer<BYLearnSelection> {

    public BYLearnSelectionSynchronizer(BYSynchronizerListener listener) {
        super("LearnSelection", new BYLearnSelectionMapper(), listener);
    }

    @Override
    protected void store(BYLearnSelection downloaded, long localId) {
        if (downloaded.getCategoryId() == 0) {
            return;
        }
        if (localId == 0) {
            BYCategory category = new BYCategory();
            category.setCategoryId(downloaded.getCategoryId());
            localId = MeltaVex2.dataManager().getLearnSelectionDAO()
                    .loadLearnSelection(category, downloaded.getLearnMethodId()).getLearnSelectionId();
        }
        downloaded.setLearnSelectionId(localId);
        MeltaVex2.dataManager().getLearnSelectionDAO().updateLearnSelection(downloaded);
    }
}
