package com.meltavex.meltavex2.cloud.sync;

import android.net.Uri;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.BYResponseHandler;
import com.meltavex.meltavex2.cloud.mapper.BYMediaMapper;
import com.meltavex.meltavex2.model.BYMedia;
import com.meltavex.meltavex2.persistence.dao.BYMediaDAO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads the media records changed on the server since the last sync, then the files of all
 * stored media this device lacks (GET /User/{cloudId}/MediaFile/<file name>) into
 * MeltaVex2.fileSystemDirectory, reporting the bytes received. Streamed videos have no file.
 */
public class BYMediaSynchronizer extends BYEntitySynchronizer<BYMedia> {

    private BYRESTConnector connector;

    /**
     * @param tableWasEmpty whether the local table was empty when the sync began: then all media
     *                      are loaded
     */
    public BYMediaSynchronizer(boolean tableWasEmpty, BYSynchronizerListener listener) {
        super("Media", new BYMediaMapper(), tableWasEmpty, listener);
    }

    @Override
    public void beginDownload(BYRESTConnector connector) throws Exception {
        this.connector = connector;
        super.beginDownload(connector);
    }

    @Override
    protected void store(BYMedia downloaded, long localId) {
        downloaded.setMediaId(localId);
        MeltaVex2.dataManager().getMediaDAO().saveMedia(downloaded);
    }

    @Override
    public void didFinishLoading() throws Exception {
        for (BYMedia media : MeltaVex2.dataManager().getMediaDAO().loadMediasWithFiles()) {
            File file = BYMediaDAO.getMediaFile(media);
            if (!file.isFile()) {
                connector.requestResourceWithHandler("/User/" + connector.getDefaultUser().getCloudId()
                        + "/MediaFile/" + Uri.encode(media.getFilename()), new FileHandler(file), null, false);
            }
        }
    }

    /** Writes the answer into the file; a file only appears once complete. */
    private class FileHandler implements BYResponseHandler<BYMedia> {

        private final File file;

        FileHandler(File file) {
            this.file = file;
        }

        @Override
        public void handleResponse(HttpURLConnection connection) throws Exception {
            File part = new File(file.getPath() + ".part");
            int total = connection.getContentLength();
            int received = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                    received += n;
                    didReceiveBytes(received, total);
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot store " + file);
            }
        }
    }
}
