package com.meltavex.meltavex2.exceptions;

/**
 * The user's account has used up its storage quota (HTTP 500, QUOTA_EXCEEDED).
 */
public class ByQuotaExceededException extends Exception {

    public ByQuotaExceededException(String message) {
        super(message);
    }
}
