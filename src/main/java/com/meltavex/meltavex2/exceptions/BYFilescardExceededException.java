package com.meltavex.meltavex2.exceptions;

/**
 * The user's account holds the most filecards it may (HTTP 500, FILECARDS_EXCEEDED).
 */
public class BYFilescardExceededException extends Exception {

    public BYFilescardExceededException(String message) {
        super(message);
    }
}
