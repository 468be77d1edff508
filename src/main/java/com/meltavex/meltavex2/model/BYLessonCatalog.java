package com.meltavex.meltavex2.model;

/**
 * A lesson as the catalog lists it, with the counts of its direct sub-lessons and cards.
 */
public class BYLessonCatalog extends BYLesson {

    private int numberOfSubLessons;
    private int numberOfFilecards;

    public int getNumberOfSubLessons() {
        return numberOfSubLessons;
    }

    public void setNumberOfSubLessons(int numberOfSubLessons) {
        this.numberOfSubLessons = numberOfSubLessons;
    }

    public int getNumberOfFilecards() {
        return numberOfFilecards;
    }

    public void setNumberOfFilecards(int numberOfFilecards) {
        this.numberOfFilecards = numberOfFilecards;
    }
}
