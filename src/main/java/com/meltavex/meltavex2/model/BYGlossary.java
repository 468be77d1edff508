/*
 * Mutable glossary entry linked to its lesson by lessonId, on top of BYSyncEntity.
 */
package com.meltavex.meltavex2.model;

/**
 * A glossary entry of a lesson: a term and its definition (HTML).
 */
public class BYGlossary extends BYSyncEntity {

    private long glossaryId;
    /**
     * A long lesson id, 0 until set. No check ties it to an existing lesson.
     */
    private long lessonId;
    /**
     * Null until set.
     */
    private String term;
    private String definition;

    public long getGlossaryId() {
        return glossaryId;
    }

    public void setGlossaryId(long glossaryId) {
        this.glossaryId = glossaryId;
    }

    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }
}
