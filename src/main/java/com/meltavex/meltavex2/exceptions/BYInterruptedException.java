package com.meltavex.meltavex2.exceptions;

/**
 * A running sync was aborted.
 */
public class BYInterruptedException extends Exception {

    public BYInterruptedException() {
        super();
    }
}
