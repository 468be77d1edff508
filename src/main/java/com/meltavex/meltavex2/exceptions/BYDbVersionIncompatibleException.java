package com.meltavex.meltavex2.exceptions;

/**
 * The server does not accept this client's database version (HTTP 406).
 */
public class BYDbVersionIncompatibleException extends Exception {

    public BYDbVersionIncompatibleException(String message) {
        super(message);
    }
}
