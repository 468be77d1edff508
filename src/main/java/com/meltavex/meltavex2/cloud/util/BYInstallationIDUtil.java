package com.meltavex.meltavex2.cloud.util;

import android.content.Context;

import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * A random id made once per installation and kept in the app's private storage.
 */
public class BYInstallationIDUtil {

    private static final String INSTALLATION_FILE = "INSTALLATION";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static String installationID;

    /**
     * Returns the id, making and storing it on the first call; null if it cannot be stored.
     */
    public static synchronized String getInstallationID(Context context) {
        if (installationID == null) {
            File file = new File(context.getFilesDir(), INSTALLATION_FILE);
            try {
                if (!file.exists()) {
                    FileUtils.writeStringToFile(file, UUID.randomUUID().toString(), UTF8);
                }
                installationID = FileUtils.readFileToString(file, UTF8).trim();
            } catch (IOException e) {
                BYLogger.log(BYInstallationIDUtil.class.getName(), BYLogSettings.Module.UTIL,
                        BYLogSettings.Level.e, "Could not store the installation id: " + e);
                return null;
            }
        }
        return installationID;
    }
}
