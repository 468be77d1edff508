package com.meltavex.meltavex2.model;

/**
 * A lesson of a category. A super lesson id of 0 marks a top-level lesson. A multimedia lesson
 * holds no cards but one media file (an e-book or a streamed video) named by its media name.
 */
public class BYLesson extends BYSyncEntity {

    private long lessonId;
    private long categoryId;
    private Long categoryCloudId;
    private long superLessonId;
    private Long superLessonCloudId;
    private String name;
    private int orderId;
    private String mediaName;
    private boolean multimedia;
    private long learnGroupExam_ref;

    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getCategoryCloudId() {
        return categoryCloudId;
    }

    public void setCategoryCloudId(Long categoryCloudId) {
        this.categoryCloudId = categoryCloudId;
    }

    public long getSuperLessonId() {
        return superLessonId;
    }

    public void setSuperLessonId(long superLessonId) {
        this.superLessonId = superLessonId;
    }

    public Long getSuperLessonCloudId() {
        return superLessonCloudId;
    }

    public void setSuperLessonCloudId(Long superLessonCloudId) {
        this.superLessonCloudId = superLessonCloudId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name shown in titles and rows. */
    public String getDisplayName() {
        return name != null ? name : "";
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public boolean isMultimedia() {
        return multimedia;
    }

    public void setMultimedia(boolean multimedia) {
        this.multimedia = multimedia;
    }

    /** The exam (learn group) the lesson belongs to; 0 when none. */
    public long getLearnGroupExam_ref() {
        return learnGroupExam_ref;
    }

    public void setLearnGroupExam_ref(long learnGroupExam_ref) {
        this.learnGroupExam_ref = learnGroupExam_ref;
    }
}
