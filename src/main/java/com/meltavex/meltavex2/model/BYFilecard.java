package com.meltavex.meltavex2.model;

/**
 * A card of a lesson. The subclass gives its type: text (also vocabulary cards), multiple choice
 * or cloze. Texts are HTML. The favourite flag comes from the user's card data.
 */
public abstract class BYFilecard extends BYSyncEntity {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_MULTIPLE_CHOICE = 1;
    public static final int TYPE_CLOZE = 2;

    private long filecardId;
    private long lessonId;
    private Long lessonCloudId;
    private String question;
    private String crib;
    private boolean vocabCard;
    private boolean shared;
    private boolean favourite;
    private int orderId;

    /** One of the TYPE_ constants. */
    public abstract int getType();

    public long getFilecardId() {
        return filecardId;
    }

    public void setFilecardId(long filecardId) {
        this.filecardId = filecardId;
    }

    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public Long getLessonCloudId() {
        return lessonCloudId;
    }

    public void setLessonCloudId(Long lessonCloudId) {
        this.lessonCloudId = lessonCloudId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getCrib() {
        return crib;
    }

    public void setCrib(String crib) {
        this.crib = crib;
    }

    public boolean hasCrib() {
        return crib != null && !crib.trim().isEmpty();
    }

    public boolean isVocabCard() {
        return vocabCard;
    }

    public void setVocabCard(boolean vocabCard) {
        this.vocabCard = vocabCard;
    }

    /** A card shared with the user by someone else; it cannot be edited or deleted. */
    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }
}
