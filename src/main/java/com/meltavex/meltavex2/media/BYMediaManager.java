package com.meltavex.meltavex2.media;

import android.net.Uri;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.exceptions.BYMediaPlayerException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.FileUtils;

/**
 * Finds the downloaded media files (MeltaVex2.fileSystemDirectory, media name plus its
 * extension) and puts copies into the cache directory, which the card pages use as their base.
 * Media are stored unencrypted in this build, so "decrypting" is a plain copy.
 */
public class BYMediaManager {

    private static final BYMediaManager INSTANCE = new BYMediaManager();

    private final Set<String> cachedMedia = new HashSet<>();

    public BYMediaManager() {
    }

    public static BYMediaManager getInstance() {
        return INSTANCE;
    }

    /**
     * File Uri of the stored media. The interrupted/execution exceptions belong to the interface
     * of an asynchronous lookup and are not thrown by this direct one.
     */
    public Uri getURI(String name) throws InterruptedException, ExecutionException,
            FileNotFoundException, BYMediaPlayerException {
        return Uri.fromFile(mediaFile(name));
    }

    /**
     * Copies the media into the cache directory under its name.
     */
    public void generateDecryptedMediaToCache(String name) throws BYMediaPlayerException, FileNotFoundException {
        File source = mediaFile(name);
        try {
            FileUtils.copyFile(source, new File(MeltaVex2.applicationContext.getCacheDir(), name));
        } catch (IOException e) {
            throw new BYMediaPlayerException(e);
        }
        synchronized (cachedMedia) {
            cachedMedia.add(name);
        }
    }

    /**
     * Forgets the media: a copy this manager put into the cache is deleted.
     */
    public void reset(String name) {
        synchronized (cachedMedia) {
            if (cachedMedia.remove(name)) {
                new File(MeltaVex2.applicationContext.getCacheDir(), name).delete();
            }
        }
    }

    private static File mediaFile(String name) throws FileNotFoundException {
        String extension = MeltaVex2.dataManager().getMediaDAO().getExtensionFromMedia(name);
        File file = new File(MeltaVex2.fileSystemDirectory, name + (extension != null ? extension : ""));
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return file;
    }
}
