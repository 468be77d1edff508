package com.meltavex.meltavex2.exceptions;

/**
 * A code sent to the server was already redeemed (HTTP 400, CODE_ALREADY_USED).
 */
public class BYCodeAlreadyUsedException extends Exception {

    public BYCodeAlreadyUsedException(String message) {
        super(message);
    }
}
