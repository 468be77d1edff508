package com.meltavex.meltavex2.cloud;

/**
 * Receives the entities a cloud request delivers, in this order: didReceiveEntities(count), then
 * didReceiveEntity and didProcessEntity for each entity, then didFinishLoading.
 */
public interface BYEntityReceiver<T> {

    void didReceiveEntities(int count);

    void didReceiveEntity(T entity) throws Exception;

    void didProcessEntity();

    void didFinishLoading() throws Exception;

    void didReceiveBytes(int bytesReceived, int totalBytes);
}
