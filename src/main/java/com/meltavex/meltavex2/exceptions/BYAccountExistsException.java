package com.meltavex.meltavex2.exceptions;

/**
 * The server already holds an account of that name (HTTP 409).
 */
public class BYAccountExistsException extends Exception {

    public BYAccountExistsException(String message) {
        super(message);
    }
}
