package com.meltavex.meltavex2.exceptions;

/**
 * A lesson cannot be shared, e.g. because it is not synchronized yet.
 */
public class BYSharingException extends Exception {

    public BYSharingException(String message) {
        super(message);
    }
}
