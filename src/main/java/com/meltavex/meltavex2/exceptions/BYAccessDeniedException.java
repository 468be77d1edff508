package com.meltavex.meltavex2.exceptions;

/**
 * The server refused the user's rights (HTTP 403), e.g. an expired role.
 */
public class BYAccessDeniedException extends Exception {

    public BYAccessDeniedException(String message) {
        super(message);
    }
}
