/*
 * Takes a lobby id, but neither base synchronizer hook does any work in this build: each throws
 * UnsupportedOperationException.
 */
package com.meltavex.meltavex2.cloud.sync;

import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYMedia;

/**
 * Downloads the media of one game lobby's lesson.
 */
public class BYMediaGameSynchronizer extends BYAbstractSynchronizer<BYMedia> {

    private final String lobbyId;

    public BYMediaGameSynchronizer(String lobbyId) {
        // No progress listener is passed, so the base synchronizer gets null.
        super(null);
        this.lobbyId = lobbyId;
    }

    @Override
    public void beginDownload(BYRESTConnector connector) throws Exception {
        // beginDownload fails at once, so no request goes out for the lobby.
        throw new UnsupportedOperationException("game lobbies: not in this build");
    }

    @Override
    protected void saveEntity(BYMedia entity) throws Exception {
        throw new UnsupportedOperationException("game lobbies: not in this build");
    }
}
