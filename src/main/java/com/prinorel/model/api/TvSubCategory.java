/*
 * A subcategory of a TvCategory; equal by id.
 */
package com.prinorel.model.api;

public class TvSubCategory {

    private int id;
    private int categoryId;
    private String name;

    public int getId() {
        return id;
    }

    /**
     * Changing the id changes both equality and hash code, so an instance already held in a
     * HashSet or as a HashMap key must not be given a new id there.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Two subcategories with the same id are equal even when their names or categoryIds differ,
     * and hashCode returns that same id to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof TvSubCategory && ((TvSubCategory) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
