package com.meltavex.meltavex2.cloud.util;

import com.meltavex.meltavex2.MeltaVex2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Reads streams and writes files of the app's file system directory.
 */
public class BYIOUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final BYIOUtil instance = new BYIOUtil();

    private BYIOUtil() {
    }

    public static BYIOUtil getInstance() {
        return instance;
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it; a null stream gives "".
     */
    public String toString(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        try {
            return IOUtils.toString(inputStream, UTF8);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Writes the content as UTF-8 into MeltaVex2.fileSystemDirectory/name, replacing the file.
     */
    public void saveContentToMeltavexFileSystemDirectory(String name, String content) throws IOException {
        FileUtils.writeStringToFile(new File(MeltaVex2.fileSystemDirectory, name), content, UTF8);
    }
}
