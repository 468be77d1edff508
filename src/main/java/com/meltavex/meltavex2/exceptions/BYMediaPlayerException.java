package com.meltavex.meltavex2.exceptions;

/**
 * A media file could not be prepared or played.
 */
public class BYMediaPlayerException extends Exception {

    public BYMediaPlayerException(String message) {
        super(message);
    }

    public BYMediaPlayerException(Exception cause) {
        super(cause);
    }
}
