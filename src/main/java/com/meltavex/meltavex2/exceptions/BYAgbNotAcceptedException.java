package com.meltavex.meltavex2.exceptions;

/**
 * The user has not accepted the current legal terms.
 */
public class BYAgbNotAcceptedException extends Exception {

    public BYAgbNotAcceptedException() {
        super();
    }
}
