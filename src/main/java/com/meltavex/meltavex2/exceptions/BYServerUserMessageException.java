package com.meltavex.meltavex2.exceptions;

/**
 * The server answered an error with a message meant for the user.
 */
public class BYServerUserMessageException extends Exception {

    public BYServerUserMessageException(String message) {
        super(message);
    }
}
