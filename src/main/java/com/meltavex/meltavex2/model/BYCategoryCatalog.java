package com.meltavex.meltavex2.model;

/**
 * A category as the catalog lists it, with the counts of its top-level lessons.
 */
public class BYCategoryCatalog extends BYCategory {

    private int numberOfLessons;
    private int numberOfExamLessons;

    public int getNumberOfLessons() {
        return numberOfLessons;
    }

    public void setNumberOfLessons(int numberOfLessons) {
        this.numberOfLessons = numberOfLessons;
    }

    /** Top-level lessons that belong to an exam (learn group exam reference above 0). */
    public int getNumberOfExamLessons() {
        return numberOfExamLessons;
    }

    public void setNumberOfExamLessons(int numberOfExamLessons) {
        this.numberOfExamLessons = numberOfExamLessons;
    }
}
