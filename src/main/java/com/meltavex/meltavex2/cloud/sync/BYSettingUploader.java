/*
 * Hands the generic upload the settings rows the DAO marks as changed, and reads each sent row's
 * local key.
 */
package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYSettingMapper;
import com.meltavex.meltavex2.model.BYSetting;

import java.util.List;

/**
 * Sends the changed settings and stores the cloud ids the server returns.
 */
public class BYSettingUploader extends BYEntityUploader<BYSetting> {

    public BYSettingUploader() {
        super("Setting", new BYSettingMapper());
    }

    @Override
    protected List<BYSetting> loadChanged() {
        // This query alone selects the settings sent in this round.
        return MeltaVex2.dataManager().getSettingsDAO().loadChangedSettings();
    }

    @Override
    protected long localId(BYSetting uploaded) {
        // The local key of a sent setting, asked for by the base upload.
        return uploaded.getSettingId();
    }
}
