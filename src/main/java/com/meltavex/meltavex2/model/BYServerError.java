package com.meltavex.meltavex2.model;

import com.meltavex.meltavex2.log.BYLogger;

/**
 * The error body the server sends: {"error":{"message":..,"userMessage":..}}. The message is a
 * fixed code the client compares; the user message is text to show.
 */
public class BYServerError {

    public Error error;

    public static class Error {
        public String message;
        public String userMessage;
    }

    public void logForCrashlytics() {
        if (error != null) {
            BYLogger.crashlyticsLog(new Exception("Server error: " + error.message));
        }
    }
}
