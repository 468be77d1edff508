package com.meltavex.meltavex2.exceptions;

/**
 * The account is used on the most devices it may (HTTP 409, MAX_DEVICES_COUNT_REACHED).
 */
public class BYMaxDevicesCountReachedException extends Exception {

    public BYMaxDevicesCountReachedException(String message) {
        super(message);
    }
}
