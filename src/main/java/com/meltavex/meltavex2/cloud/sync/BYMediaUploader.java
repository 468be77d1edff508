package com.meltavex.meltavex2.cloud.sync;

import android.net.Uri;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.mapper.BYMediaMapper;
import com.meltavex.meltavex2.model.BYMedia;
import com.meltavex.meltavex2.persistence.dao.BYMediaDAO;

import java.util.List;

import org.json.JSONObject;

/**
 * Sends the new and changed media: each file first (PUT /User/{cloudId}/MediaFile/<file name>,
 * the raw bytes), then the records, storing the cloud ids the server returns.
 */
public class BYMediaUploader extends BYEntityUploader<BYMedia> {

    public BYMediaUploader() {
        super("Media", new BYMediaMapper());
    }

    @Override
    public void beginUpload(BYRESTConnector connector) throws Exception {
        for (BYMedia media : loadChanged()) {
            String name = media.getFilename();
            if (BYMediaDAO.getMediaFile(media).isFile()) {
                connector.updateResource("MediaFile/" + Uri.encode(name), name, new BYUploadHandler<BYMedia>() {
                    @Override
                    protected void didUpload(int index, JSONObject answer) {
                        // the file has no record of its own: the records follow
                    }
                }, false, BYRESTConnector.PUT_MEDIA);
            }
        }
        super.beginUpload(connector);
    }

    @Override
    protected List<BYMedia> loadChanged() {
        return MeltaVex2.dataManager().getMediaDAO().loadChangedMedias();
    }

    @Override
    protected long localId(BYMedia uploaded) {
        return uploaded.getMediaId();
    }
}
