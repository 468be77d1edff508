package com.meltavex.meltavex2.model;

/**
 * A media file. The file lies in the app's file system directory as file name plus the extension
 * of its original name. The type is IMAGE, AUDIO, VIDEO, FONT, EPUB or STREAMINGVIDEO. Card media
 * name their card; vocabulary media also the card side (QUESTION or ANSWER) they belong to.
 */
public class BYMedia extends BYSyncEntity {

    private long mediaId;
    private String filename;
    private String originalName;
    private String type;
    private long filecardId;
    private String cardSection;

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getFilecardId() {
        return filecardId;
    }

    public void setFilecardId(long filecardId) {
        this.filecardId = filecardId;
    }

    public String getCardSection() {
        return cardSection;
    }

    public void setCardSection(String cardSection) {
        this.cardSection = cardSection;
    }
}
