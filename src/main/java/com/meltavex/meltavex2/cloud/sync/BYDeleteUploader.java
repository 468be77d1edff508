package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.mapper.BYJSONMapperAdapter;
import com.meltavex.meltavex2.persistence.dao.BYSyncDAO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends the deletions made here (first, so the server drops them before new rows arrive) to
 * /User/{cloudId}/Delete as [{"entity":"Lesson","cloudId":..}..] and marks them sent. Only rows
 * the server has (with a cloud id) are sent.
 */
public class BYDeleteUploader extends BYAbstractUploader<JSONObject> {

    /** The kinds the app deletes: categories, lessons and cards with what belongs to them. */
    private static final String[] ENTITIES = {"Category", "Lesson", "Filecard", "Media", "LearnSelection"};

    @Override
    public void beginUpload(BYRESTConnector connector) throws Exception {
        List<JSONObject> deletions = new ArrayList<>();
        for (String entity : ENTITIES) {
            for (Long cloudId : sync().loadDeletedCloudIds(entity)) {
                deletions.add(new JSONObject().put("entity", entity).put("cloudId", cloudId));
            }
        }
        upload(connector, "Delete", BYRESTConnector.POST, deletions, new BYJSONMapperAdapter<JSONObject>() {
            @Override
            public JSONObject jsonFromEntity(JSONObject deletion) {
                return deletion;
            }
        });
    }

    @Override
    protected void didUpload(JSONObject deletion, JSONObject answer) throws Exception {
        sync().markDeletionUploaded(deletion.getString("entity"), deletion.getLong("cloudId"),
                answer.getLong("lastModified"));
    }

    private static BYSyncDAO sync() {
        return MeltaVex2.dataManager().getSyncDAO();
    }
}
