package com.meltavex.meltavex2.logical.learnmethod;

/**
 * Anything the learn controller can deliver a BYMessage to.
 */
public interface BYMessageReceiver {

    void sendMessage(BYMessage msg);
}
