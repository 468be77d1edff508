package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYEntityReceiver;
import com.meltavex.meltavex2.cloud.BYJSONResponseHandler;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.mapper.BYJSONMapper;

import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Downloads the entities of one type that changed on the server since the last sync and stores
 * them, reporting progress to the listener (may be null).
 */
public abstract class BYAbstractSynchronizer<T> implements BYEntityReceiver<T> {

    protected final BYSynchronizerListener listener;
    private int total;
    private int processed;

    protected BYAbstractSynchronizer(BYSynchronizerListener listener) {
        this.listener = listener;
    }

    public abstract void beginDownload(BYRESTConnector connector) throws Exception;

    /**
     * POSTs the request (e.g. the last sync time) to /User/{cloudId}<commandUrl>, e.g.
     * "/Category/loadChangedCategory", and hands each entity of the answer to saveEntity.
     */
    protected void download(BYRESTConnector connector, String commandUrl, String requestJson,
                            BYJSONMapper<T> mapper) throws Exception {
        OutputStream outputStream = connector.generatePostRequestStream(false, commandUrl);
        outputStream.write(requestJson.getBytes(Charset.forName("UTF-8")));
        connector.closeOutputStream(outputStream, new BYJSONResponseHandler<T>(this, mapper));
    }

    /**
     * Stores one downloaded entity.
     */
    protected abstract void saveEntity(T entity) throws Exception;

    @Override
    public void didReceiveEntities(int count) {
        total = count;
        processed = 0;
    }

    @Override
    public void didReceiveEntity(T entity) throws Exception {
        saveEntity(entity);
    }

    @Override
    public void didProcessEntity() {
        processed++;
        if (listener != null) {
            listener.didProcessEntity(processed, total);
        }
    }

    @Override
    public void didFinishLoading() throws Exception {
    }

    @Override
    public void didReceiveBytes(int bytesReceived, int totalBytes) {
        if (listener != null) {
            listener.didReceiveBytes(bytesReceived, totalBytes);
        }
    }
}
