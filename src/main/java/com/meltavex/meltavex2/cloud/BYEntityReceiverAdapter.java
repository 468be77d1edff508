/*
 * Implements every receiver callback as a no-op, so an anonymous subclass can override only the
 * callbacks it needs, such as didReceiveEntity alone, and inherit silent ones for the rest.
 */
package com.meltavex.meltavex2.cloud;

/**
 * A receiver that ignores everything; subclasses override what they need.
 */
public class BYEntityReceiverAdapter<T> implements BYEntityReceiver<T> {

    @Override
    public void didReceiveEntities(int count) {
    }

    @Override
    public void didReceiveEntity(T entity) throws Exception {
    }

    @Override
    public void didProcessEntity() {
    }

    @Override
    public void didFinishLoading() throws Exception {
    }

    @Override
    public void didReceiveBytes(int bytesReceived, int totalBytes) {
    }
}
