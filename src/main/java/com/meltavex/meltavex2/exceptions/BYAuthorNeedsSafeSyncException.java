package com.meltavex.meltavex2.exceptions;

/**
 * The author's content may only be synced with safe sync (HTTP 400, AUTHOR_NEEDS_SAFE_SYNC).
 */
public class BYAuthorNeedsSafeSyncException extends Exception {

    public BYAuthorNeedsSafeSyncException(String message) {
        super(message);
    }
}
