package com.meltavex.meltavex2.exceptions;

/**
 * The server is in maintenance and takes no requests.
 */
public class BYMaintenanceModeException extends Exception {

    public BYMaintenanceModeException(String message) {
        super(message);
    }
}
