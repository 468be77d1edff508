package com.meltavex.meltavex2.websocket;

/**
 * Topics of the local broadcasts to the game lobby.
 */
public enum BroadcastTopic {
    /** A sync has ended, with success or failure. */
    SYNCED
}
