package com.meltavex.meltavex2.cloud.wrapper;

/**
 * Gson form of the server's user id answer, {"userID":"<cloud id>"}.
 */
public class BYUserWrapper {

    private String userID;

    public String getUserID() {
        return userID;
    }
}
