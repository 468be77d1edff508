package com.meltavex.meltavex2.logical.learnmethod;

import java.io.Serializable;

/**
 * A message between the learn controller, its engine and the learning screen. The receiver is one
 * of BYLearnController.RECEIVER_UI, RECEIVER_CONTROLLER or RECEIVER_ENGINE; the id one of the
 * controller's MSG_ constants.
 */
public class BYMessage implements Serializable {

    private final int receiver;
    private final int messageId;

    public BYMessage(int receiver, int messageId) {
        this.receiver = receiver;
        this.messageId = messageId;
    }

    public int getReceiver() {
        return receiver;
    }

    public int getMessageId() {
        return messageId;
    }
}
