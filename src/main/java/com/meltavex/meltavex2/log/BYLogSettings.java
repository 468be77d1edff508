/*
 * Holds switches that BYLogger checks for every message: the Module flag decides whether a message
 * is written at all, then the Level flag decides whether it reaches logcat and the log file.
 */
package com.meltavex.meltavex2.log;

public class BYLogSettings {
    // config für alle Log Aktivitäten
    public static boolean logDebug = false;
    public static boolean logError = true;
    public static boolean logInfo = true;
    public static boolean logWarning = true;
    /**
     * Gates Module.CHECK.
     */
    public static boolean logLicencing = true;
    public static boolean logJSONMapper = true;
    public static boolean logSync = true;
    public static boolean logUTIL = true;
    public static boolean logCLOUD = true;
    public static boolean logCRYPTO = true;
    public static boolean logLEARNMETHOD = true;
    public static boolean logDAO = true;
    public static boolean logDB = true;
    public static boolean logUI = true;
    public static boolean logMEDIA = true;


    public enum Module {
        CHECK,
        JSONMapper,
        SYNC,
        UTIL,
        CLOUD,
        CRYPTO,
        LEARNMETHOD,
        DAO,
        DB,
        UI,
        MEDIA,
        /**
         * These four modules have no case in BYLogger.log, so their messages are always dropped.
         */
        EPUB,
        IAP,
        WORKER,
        SURVEY,
    }

    public enum Level {
        d,
        e,
        i,
        w,
    }

}
