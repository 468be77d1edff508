package com.meltavex.meltavex2.exceptions;

/**
 * A cloud service could not do its work, e.g. the server knows no such user.
 */
public class BYCloudServiceException extends Exception {

    public BYCloudServiceException() {
        super();
    }

    public BYCloudServiceException(String message) {
        super(message);
    }
}
