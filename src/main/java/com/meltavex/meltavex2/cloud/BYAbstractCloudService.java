package com.meltavex.meltavex2.cloud;

import com.meltavex.meltavex2.cloud.mapper.BYJSONMapper;

/**
 * Base of the services that load entities of type T from the REST server. U is the type the
 * service sends to the server.
 */
public abstract class BYAbstractCloudService<T, U> {

    protected BYRESTConnector restConnector;

    public BYAbstractCloudService(BYRESTConnector restConnector) {
        this.restConnector = restConnector;
    }

    /**
     * The mapper that turns each JSON object of an answer into an entity.
     */
    protected abstract BYJSONMapper<T> createJSONMapper();

    /**
     * GETs the server base URL + path (path starts with "/") and hands the entities of the JSON
     * answer, an object or an array, to the receiver.
     */
    public void requestResource(String path, BYEntityReceiver<T> receiver) throws Exception {
        restConnector.requestResourceWithHandler(path,
                new BYJSONResponseHandler<T>(receiver, createJSONMapper()), null, false);
    }
}
