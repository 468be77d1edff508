package com.meltavex.meltavex2.websocket;

import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;

/**
 * Client of the game server's websocket. The game feature is off in this build
 * (ENABLE_GAMIFICATION false), so there is no connection: messages are logged and dropped.
 */
public class BYGameWebsocketClient {

    /**
     * Called with each message that reaches the client.
     */
    public void onMessage(String message) {
        BYLogger.log(getClass().getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.w,
                "Game feature not in this build, message dropped: " + message);
    }

    /**
     * Asks to join the lobby with this id.
     */
    public void sendJoinMessage(String lobbyId) {
        BYLogger.log(getClass().getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.w,
                "Game feature not in this build, no join sent for lobby " + lobbyId);
    }
}
