/*
 * Uploads locally changed prediction features and reads back the server's answer. A POST stream is
 * opened on the connector, and the prediction-feature DAO writes the sync data into it. Closing
 * the stream then sends the request and passes the JSON response through
 * BYJSONReaderPredictionFeature to the caller's receiver.
 */
package com.meltavex.meltavex2.cloud;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.mapper.BYJSONMapper;
import com.meltavex.meltavex2.cloud.mapper.BYJSONReaderPredictionFeature;
import com.meltavex.meltavex2.model.BYPredictionFeature;

import java.io.OutputStream;
import java.net.SocketTimeoutException;

public class BYPredictionFeatureCloudService extends
        BYAbstractCloudService<BYPredictionFeature, BYPredictionFeature> {

    public BYPredictionFeatureCloudService(BYRESTConnector restConnector) {
        super(restConnector);
    }

    /**
     * Responses are parsed by the BYJSONReaderPredictionFeature given in loadPredictionFeature, so
     * no mapper is supplied here.
     */
    @Override
    protected BYJSONMapper<BYPredictionFeature> createJSONMapper() {
        throw new UnsupportedOperationException("Not implemented");
    }

    public void loadPredictionFeature(
            BYEntityReceiver<BYPredictionFeature> milestoneReceiver)
            throws Exception {

        OutputStream os = this.restConnector.generatePostRequestStream(true,
                "/PredictionFeatures/loadChangedPredictionFeatures");

        // A failed write closes the request's connection before the error is passed on.
        try {
            MeltaVex2.dataManager().getPredictionFeatureDAO()
                    .getPredictionFeatureForSync(os);
        } catch (Exception e) {
            this.restConnector.setAbortConnection();
            throw e;
        }

        try {
            // Closing the stream completes the request and parses the response into the receiver.
            // A socket timeout is not rethrown here; it is reported through
            // raiseConnectionTimeout.
            this.restConnector.closeOutputStream(os,
                    new BYJSONResponseHandler<BYPredictionFeature>(
                            milestoneReceiver, new BYJSONReaderPredictionFeature()));
        } catch (SocketTimeoutException e) {

            this.restConnector.raiseConnectionTimeout();
        }
    }
}
