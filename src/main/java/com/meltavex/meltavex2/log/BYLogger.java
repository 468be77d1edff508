package com.meltavex.meltavex2.log;

import android.content.Context;

import com.meltavex.meltavex2.MeltaVex2;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.Calendar;

public class BYLogger {

    private static Context applicationContext;

    /**
     * Resolved inside the app's private files directory by openFileOutput and openFileInput.
     */
    private static String FILENAME = "MeltavexLog.log";
    private static FileOutputStream fos;
    private static FileInputStream fis;

    /**
     * Size limit in bytes, about 15 MB.
     */
    private static long maxFileSize = 15000000;

    /**
     * This Method has to be called once to activate the logging.
     *
     * @param appContext
     */
    public static void init(Context appContext) {
        // Must run before any log call; until then the streams are null and every write fails
        // inside its try block, so entries are lost.
        applicationContext = appContext;
        initFileStreams();
    }

    /**
     * This Method is responsible to resize the log file if the current size exceeds the maxFileSize.
     */
    private static void resizeLogFile() {
        try {
            // Checked before every entry, so the file can pass the limit by at most one entry.
            // The first half of the characters is dropped and the rest is kept; the cut can fall
            // inside a line.
            if (fis.getChannel().size() > maxFileSize) {
                String oldLogFileString = getLog();
                String newLogFileString = oldLogFileString.substring(oldLogFileString.length() / 2, oldLogFileString.length());
                // The file is deleted and the streams reopened on a new, empty one; the kept half
                // is then written into it.
                deleteLogFile();
                initFileStreams();
                fos.write(newLogFileString.getBytes(Charset.forName("UTF-8")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This Method cleans the log file.
     */
    private static void deleteLogFile() {
        closeFileStreams();
        try {
            applicationContext.getFileStreamPath(FILENAME).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This Method closes the loggers file streams.
     */
    private static void closeFileStreams() {
        try {
            fis.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This Method initializes the loggers file streams.
     */
    private static void initFileStreams() {
        try {
            // Opening the output first creates the file, so opening it for input does not fail on
            // a first run. MODE_APPEND keeps the entries of earlier runs.
            fos = applicationContext.openFileOutput(FILENAME, Context.MODE_PRIVATE | Context.MODE_APPEND);
            fis = applicationContext.openFileInput(FILENAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This Method will return all log entries of the persistent log file as one String.
     *
     * @return
     */
    public static String getLog() {
        StringBuffer buffer = new StringBuffer("");
        InputStreamReader reader = null;
        try {
            // Each call opens a reader of its own, reads from the start of the file and closes it.
            reader = new InputStreamReader(applicationContext.openFileInput(FILENAME), Charset.forName("UTF-8"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            int data;
            // The entries are written in UTF-8, so they are read back as UTF-8 characters.
            while ((data = reader.read()) != -1) {
                buffer.append((char) data);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    /**
     * This Method decides which kind of log Method should be called depending on the Log Level & Module.
     *
     * @param tag
     * @param module
     * @param level
     * @param logText
     */
    public static void log(String tag, BYLogSettings.Module module, BYLogSettings.Level level, String logText) {

        // A null text is replaced by a notice naming the module, written at the requested level
        // regardless of the module switch.
        if (logText == null) {
            writeLog(tag, level, "Log Text must not be null: Module=" + module.toString());
        } else {
            // Modules without a case fall to default and are never written.
            switch (module) {
                case CHECK:
                    // CHECK is gated by logLicencing.
                    if (BYLogSettings.logLicencing) {
                        writeLog(tag, level, logText);
                    }
                    break;
                case JSONMapper:
                    if (BYLogSettings.logJSONMapper) {
                        writeLog(tag, level, logText);
                    }
                    break;
                case SYNC:
                    if (BYLogSettings.logSync) {
                        writeLog(tag, level, logText);
                    }
                    break;
                case UTIL:
                    if (BYLogSettings.logUTIL) {
                        writeLog(tag, level, logText);
                    }
                    break;
                case CLOUD:
                    if (BYLogSettings.logCLOUD) {
                        writeLog(tag, level, logText);
                    }
                    break;
                case CRYPTO:
                    if (BYLogSettings.logCRYPTO) {
                        writeLog(tag, level, logText);
                    }
                    break;
                case LEARNMETHOD:
                    if (BYLogSettings.logLEARNMETHOD) {
                        writeLog(tag, level, logText);
                    }
                    break;
                case DAO:
                    if (BYLogSettings.logDAO) {
                        writeLog(tag, level, logText);
                    }
                    break;
                case DB:
                    if (BYLogSettings.logDB) {
                        writeLog(tag, level, logText);
                    }
                    break;
                case UI:
                    if (BYLogSettings.logUI) {
                        writeLog(tag, level, logText);
                    }
                    break;
                case MEDIA:
                    if (BYLogSettings.logMEDIA) {
                        writeLog(tag, level, logText);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This Method writes logs to the Log-Sream & Log-File depending on Log Level.
     *
     * @param tag
     * @param level
     * @param text
     */
    private static void writeLog(String tag, BYLogSettings.Level level, String text) {
        // Each level has its own switch; an entry that passes it goes to logcat and to the log
        // file.
        switch (level) {
            case d:
                if (BYLogSettings.logDebug) {
                    android.util.Log.d(tag, text);
                    // wir protokollieren alle Logausgaben

                    writeOutput("[DEBUG:] ", text);
                }

                break;
            case e:
                if (BYLogSettings.logError) {
                    android.util.Log.e(tag, text);

                    // wir protokollieren alle Logausgaben
                    writeOutput("[ERROR:] ", text);
                }

                break;
            case i:
                if (BYLogSettings.logInfo) {
                    android.util.Log.i(tag, text);
                    // wir protokollieren alle Logausgaben

                    writeOutput("[INFO:] ", text);

                }
                break;
            case w:
                if (BYLogSettings.logWarning) {
                    android.util.Log.w(tag, text);

                    // wir protokollieren alle Logausgaben
                    writeOutput("[WARNING:] ", text);
                }
                break;
            default:
                break;
        }
    }

    /**
     * This Method writes a log to the persistent log file.
     *
     * @param logLevel
     * @param text
     */
    private static synchronized void writeOutput(String logLevel, String text) {
        // Trimming runs before the write, so the new entry always lands in the current file.
        resizeLogFile();
        String systemNewLineString = System.getProperty("line.separator");
        // Entry format: level prefix, date and time in the default locale, " -- ", text, line
        // separator.
        DateFormat logDateFormat = DateFormat.getDateTimeInstance(
                DateFormat.FULL,
                DateFormat.MEDIUM);
        try {
            fos.write(logLevel.getBytes(Charset.forName("UTF-8")));
            fos.write(logDateFormat.format(Calendar.getInstance().getTime()).getBytes(Charset.forName("UTF-8")));
            fos.write(" -- ".getBytes(Charset.forName("UTF-8")));
            fos.write(text.getBytes(Charset.forName("UTF-8")));
            fos.write(systemNewLineString.getBytes(Charset.forName("UTF-8")));
            // Flushed after every entry so the file holds it even if the process ends.
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void crashlyticsLog(Exception e) {
        if (MeltaVex2.ENABLE_CRASHLYTICS) {
            FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
        }
    }
}
