package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.mapper.BYJSONMapper;
import com.meltavex.meltavex2.model.BYSyncEntity;
import com.meltavex.meltavex2.persistence.dao.BYSyncDAO;

import org.json.JSONObject;

/**
 * Downloads one entity kind (named as in the sync URLs, e.g. "Lesson") from
 * /User/{cloudId}/<Entity>/loadChanged<Entity>, asking with {"lastSync": ms} for what changed
 * on the server after the newest change stored from it. A deletion marks the local row
 * deleted; every other entity goes to store with the local id it has (0 for a new one). A row
 * with local changes not yet uploaded keeps them: the upload that follows sends them.
 */
public abstract class BYEntitySynchronizer<T extends BYSyncEntity> extends BYAbstractSynchronizer<T> {

    private final String entity;
    private final BYJSONMapper<T> mapper;
    private final boolean loadAll;

    protected BYEntitySynchronizer(String entity, BYJSONMapper<T> mapper, BYSynchronizerListener listener) {
        this(entity, mapper, false, listener);
    }

    /**
     * @param loadAll whether to ask for all entities of the kind, e.g. when the local table was
     *                empty when the sync began
     */
    protected BYEntitySynchronizer(String entity, BYJSONMapper<T> mapper, boolean loadAll,
                                   BYSynchronizerListener listener) {
        super(listener);
        this.entity = entity;
        this.mapper = mapper;
        this.loadAll = loadAll;
    }

    @Override
    public void beginDownload(BYRESTConnector connector) throws Exception {
        download(connector, "/" + entity + "/loadChanged" + entity,
                new JSONObject().put("lastSync", loadAll ? 0 : sync().loadLastSync(entity)).toString(), mapper);
    }

    @Override
    protected final void saveEntity(T downloaded) throws Exception {
        long localId = sync().loadLocalId(entity, downloaded.getCloudId());
        if (localId != 0 && sync().isChanged(entity, localId)) {
            return;
        }
        if (downloaded.isDeleted()) {
            if (localId != 0) {
                sync().markDeleted(entity, localId, downloaded.getLastModified());
            }
        } else {
            store(downloaded, localId);
        }
    }

    /** Stores the entity (not deleted) under the local id, inserting it when that is 0. */
    protected abstract void store(T downloaded, long localId) throws Exception;

    private static BYSyncDAO sync() {
        return MeltaVex2.dataManager().getSyncDAO();
    }
}
