/*
 * Mutable category record whose equality and hash rest on categoryId alone. Two objects with
 * different names or flags but the same id count as the same key in sets and maps.
 */
package com.meltavex.meltavex2.model;

/**
 * A category of lessons. Two categories are equal when they have the same local id.
 */
public class BYCategory extends BYSyncEntity {

    private long categoryId;
    private String name;
    private boolean examCategory;
    private boolean commercialCategory;

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExamCategory() {
        return examCategory;
    }

    public void setExamCategory(boolean examCategory) {
        this.examCategory = examCategory;
    }

    public boolean isCommercialCategory() {
        return commercialCategory;
    }

    public void setCommercialCategory(boolean commercialCategory) {
        this.commercialCategory = commercialCategory;
    }

    @Override
    public boolean equals(Object o) {
        // Because of instanceof, a BYCategoryCatalog with the same id is also equal. Every
        // category still at id 0 equals every other one at id 0.
        return o instanceof BYCategory && ((BYCategory) o).categoryId == categoryId;
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, which keeps the contract between them.
        // Changing categoryId while the object is in a HashSet, or is a HashMap key, makes it
        // unfindable.
        return Long.valueOf(categoryId).hashCode();
    }
}
