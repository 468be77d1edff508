package com.meltavex.meltavex2.exceptions;

/**
 * The account exists but is not activated yet (HTTP 401, ACCOUNT_LOCKED).
 */
public class BYAccountNotActivatedException extends Exception {

    public BYAccountNotActivatedException(String message) {
        super(message);
    }
}
