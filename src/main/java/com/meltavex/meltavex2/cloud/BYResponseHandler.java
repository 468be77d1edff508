package com.meltavex.meltavex2.cloud;

import java.net.HttpURLConnection;

/**
 * Reads the answer of a request the connector has sent. It is called only for statuses below 400.
 */
public interface BYResponseHandler<T> {

    void handleResponse(HttpURLConnection connection) throws Exception;
}
