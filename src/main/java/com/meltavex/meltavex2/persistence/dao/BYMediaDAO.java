package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYMedia;
import com.meltavex.meltavex2.model.BYVocabMedia;
import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The media files: images, audio and fonts of cards, and the e-books and videos of media lessons.
 * A file lies in MeltaVex2.fileSystemDirectory as its file name plus the extension of its original
 * name; card pages refer to it by the bare file name.
 */
public class BYMediaDAO extends BYAbstractDAO {

    public enum MediaType {
        IMAGE, AUDIO, VIDEO
    }

    /** Media type of a font the card pages use. */
    static final String TYPE_FONT = "FONT";
    /** Media type of a media lesson's video, streamed from the server (no file). */
    static final String TYPE_STREAMING_VIDEO = "STREAMINGVIDEO";
    private static final String FONT_FAMILY = "BYCardFont";
    private static final Pattern SRC = Pattern.compile("src\\s*=\\s*[\"']([^\"'/:]+)[\"']");

    private final Context context;

    public BYMediaDAO(BYDatabaseHelper helper, Context context) {
        super(helper);
        this.context = context;
    }

    /**
     * The extension (with its dot) under which a media file is stored: that of the original name,
     * or, when it has none, that of the stored media's original name; "" when neither has one.
     */
    public static String getExtensionFromMedia(String filename, String originalName) {
        String extension = extensionOf(originalName);
        if (extension.isEmpty() && MeltaVex2.dataManager() != null) {
            extension = MeltaVex2.dataManager().getMediaDAO().getExtensionFromMedia(filename);
        }
        return extension;
    }

    /** The media's file in MeltaVex2.fileSystemDirectory: its file name plus its extension. */
    public static File getMediaFile(BYMedia media) {
        return new File(MeltaVex2.fileSystemDirectory, media.getFilename()
                + getExtensionFromMedia(media.getFilename(), media.getOriginalName()));
    }

    /** The extension (with its dot) of the stored media's original name, or "". */
    public String getExtensionFromMedia(String filename) {
        BYMedia media = loadMediaByFilename(filename);
        return media != null ? extensionOf(media.getOriginalName()) : "";
    }

    private static String extensionOf(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot) : "";
    }

    /** The media file of a media lesson (its media name), or null. */
    public BYMedia loadMedia(BYLesson lesson) {
        return lesson.getMediaName() != null ? loadMediaByFilename(lesson.getMediaName()) : null;
    }

    public BYMedia loadMediaByFilename(String filename) {
        List<BYMedia> medias = loadList("WHERE filename = ?", args(filename));
        return medias.isEmpty() ? null : medias.get(0);
    }

    /** The media of a card. */
    public List<BYMedia> loadMedias(BYFilecard filecard) {
        return loadList("WHERE filecard_id = ?", args(filecard.getFilecardId()));
    }

    /** The server's id of the media (e.g. a streamed video), or null. */
    public Long getCloudIdFromMedia(String filename) {
        BYMedia media = loadMediaByFilename(filename);
        return media != null ? media.getCloudId() : null;
    }

    /** The image and audio of each side of a vocabulary card. */
    public BYVocabMedia vocabMedia(long filecardId) {
        BYVocabMedia vocabMedia = new BYVocabMedia();
        for (BYMedia media : loadList("WHERE filecard_id = ? AND card_section IS NOT NULL", args(filecardId))) {
            try {
                vocabMedia.setMediaData(BYVocabMedia.CardSectionType.valueOf(media.getCardSection()),
                        MediaType.valueOf(media.getType()), media.getFilename());
            } catch (IllegalArgumentException e) {
                // a section or type a vocabulary page cannot show
            }
        }
        return vocabMedia;
    }

    /** A style that makes the card page use the card's font, or "" when it has none. */
    public String loadsFontForWebview(BYFilecard filecard) {
        for (BYMedia media : loadList("WHERE filecard_id = ? AND type = ?",
                args(filecard.getFilecardId(), TYPE_FONT))) {
            if (media.getFilename().indexOf('\'') < 0) {
                return "<style>@font-face { font-family: '" + FONT_FAMILY + "'; src: url('"
                        + media.getFilename() + "'); } body { font-family: '" + FONT_FAMILY + "'; }</style>\n";
            }
        }
        return "";
    }

    /**
     * Copies the card's media files (those stored for the card and those its texts name) into the
     * cache directory, the base of the card pages, under their bare file names. Media are stored
     * unencrypted here, so copying is all the "decryption" there is.
     */
    public void loadDecryptedImagesForFilecard(BYFilecard filecard) {
        Set<String> names = new LinkedHashSet<>();
        for (BYMedia media : loadMedias(filecard)) {
            names.add(media.getFilename());
        }
        collectSources(filecard.getQuestion(), names);
        collectSources(filecard.getCrib(), names);
        if (filecard instanceof BYFilecardText) {
            collectSources(((BYFilecardText) filecard).getAnswer(), names);
        } else if (filecard instanceof BYFilecardCloze) {
            collectSources(((BYFilecardCloze) filecard).getAnswer(), names);
        }
        String directory = MeltaVex2.fileSystemDirectory != null
                ? MeltaVex2.fileSystemDirectory : context.getFilesDir().getAbsolutePath();
        for (String name : names) {
            File source = new File(directory, name + getExtensionFromMedia(name));
            File target = new File(context.getCacheDir(), name);
            if (source.isFile() && (!target.isFile() || target.length() != source.length())) {
                try {
                    FileUtils.copyFile(source, target);
                } catch (IOException e) {
                    target.delete();
                }
            }
        }
    }

    private static void collectSources(String html, Set<String> names) {
        if (html != null) {
            Matcher matcher = SRC.matcher(html);
            while (matcher.find()) {
                names.add(matcher.group(1));
            }
        }
    }

    /** The media changed here since the last upload (not deleted). */
    public List<BYMedia> loadChangedMedias() {
        return loadList("WHERE changed = 1", new String[0]);
    }

    /** The media that have a file (all but streamed videos). */
    public List<BYMedia> loadMediasWithFiles() {
        return loadList("WHERE type IS NOT ?", args(TYPE_STREAMING_VIDEO));
    }

    /** Inserts the media (id 0) and sets its new id, or writes it. */
    public void saveMedia(BYMedia media) {
        ContentValues values = new ContentValues();
        values.put("filename", media.getFilename());
        values.put("original_name", media.getOriginalName());
        values.put("type", media.getType());
        values.put("filecard_id", media.getFilecardId());
        values.put("card_section", media.getCardSection());
        putSyncColumns(values, media);
        if (media.getMediaId() == 0) {
            media.setMediaId(db().insertOrThrow("media", null, values));
        } else {
            db().update("media", values, "media_id = ?", args(media.getMediaId()));
        }
    }

    /** Whether no media row was ever stored (a first sync then loads everything). */
    public boolean isTableEmpty() {
        return queryLong("SELECT COUNT(*) FROM media") == 0;
    }

    private List<BYMedia> loadList(String where, String[] args) {
        List<BYMedia> medias = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT * FROM media " + where + " AND deleted = 0 ORDER BY media_id", args);
        try {
            while (c.moveToNext()) {
                BYMedia media = new BYMedia();
                media.setMediaId(getLong(c, "media_id"));
                media.setFilename(getString(c, "filename"));
                media.setOriginalName(getString(c, "original_name"));
                media.setType(getString(c, "type"));
                media.setFilecardId(getLong(c, "filecard_id"));
                media.setCardSection(getString(c, "card_section"));
                readSyncColumns(c, media);
                medias.add(media);
            }
        } finally {
            c.close();
        }
        return medias;
    }
}
