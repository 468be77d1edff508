package com.meltavex.meltavex2.ui;

/**
 * What the catalog remembers between its screens: the open lesson, the card last shown in the
 * preview, and whether cards changed elsewhere so the list must reload.
 */
public class ListActivityState {

    private long lessonId = -1;
    private int selectedFilecardIndex;
    private boolean filecardChanged;

    public boolean isFilecardChanged() {
        return filecardChanged;
    }

    public void setFilecardChanged(boolean filecardChanged) {
        this.filecardChanged = filecardChanged;
    }

    public boolean isCurrentLesson(long lessonId) {
        return this.lessonId == lessonId;
    }

    /**
     * The open lesson, -1 when none is open.
     */
    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public int getSelectedFilecardIndex() {
        return selectedFilecardIndex;
    }

    public void setSelectedFilecardIndex(int selectedFilecardIndex) {
        this.selectedFilecardIndex = selectedFilecardIndex;
    }
}
