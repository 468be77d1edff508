package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYGlossaryMapper;
import com.meltavex.meltavex2.model.BYGlossary;

/**
 * Downloads the glossary entries of the lessons changed on the server since the last sync.
 */
public class BYGlossarySynchronizer extends BYEntitySynchronizer<BYGlossary> {

    public BYGlossarySynchronizer(BYSynchronizerListener listener) {
        super("Glossary", new BYGlossaryMapper(), listener);
    }

    @Override
    protected void store(BYGlossary downloaded, long localId) {
        if (downloaded.getLessonId() != 0) {
            downloaded.setGlossaryId(localId);
            MeltaVex2.dataManager().getGlossaryDAO().storeGlossary(downloaded);
        }
    }
}
