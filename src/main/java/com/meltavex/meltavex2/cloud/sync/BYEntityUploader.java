package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.mapper.BYJSONMapper;
import com.meltavex.meltavex2.model.BYSyncEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * Uploads the local changes of one entity kind (named as in the sync URLs, e.g. "Lesson") to
 * /User/{cloudId}/<Entity> and stores the cloud id and change time the server answers for each;
 * a row changed again meanwhile stays marked for the next sync.
 */
public abstract class BYEntityUploader<T extends BYSyncEntity> extends BYAbstractUploader<T> {

    private final String entity;
    private final BYJSONMapper<T> mapper;

    protected BYEntityUploader(String entity, BYJSONMapper<T> mapper) {
        this.entity = entity;
        this.mapper = mapper;
    }

    @Override
    public void beginUpload(BYRESTConnector connector) throws Exception {
        upload(connector, entity, BYRESTConnector.POST, loadChanged(), mapper);
    }

    /** The rows changed here (not deleted) that go up now. */
    protected abstract List<T> loadChanged();

    /** The local id of the row. */
    protected abstract long localId(T uploaded);

    @Override
    protected void didUpload(T uploaded, JSONObject answer) throws Exception {
        uploaded.setCloudId(answer.getLong("cloudId"));
        MeltaVex2.dataManager().getSyncDAO().markUploaded(entity, localId(uploaded), uploaded.getLastModified(),
                answer.getLong("cloudId"), answer.getLong("lastModified"));
    }
}
