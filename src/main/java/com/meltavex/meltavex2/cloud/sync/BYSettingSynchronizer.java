package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYSettingMapper;
import com.meltavex.meltavex2.model.BYSetting;

/**
 * Downloads the settings changed on the server since the last sync; a key has one row.
 */
public class BYSettingSynchronizer extends BYEntitySynchronizer<BYSetting> {

    public BYSettingSynchronizer(BYSynchronizerListener listener) {
        super("Setting", new BYSettingMapper(), listener);
    }

    @Override
    protected void store(BYSetting downloaded, long localId) {
        MeltaVex2.dataManager().getSettingsDAO().storeSetting(downloaded);
    }
}
