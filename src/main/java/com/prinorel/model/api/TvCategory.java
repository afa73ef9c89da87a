/*
 * A TV category with its subcategories. Ordered and compared by id, so it can key a TreeMap.
 */
package com.prinorel.model.api;

import java.util.List;

public class TvCategory implements Comparable<TvCategory> {

    private int id;
    private String name;
    private List<TvSubCategory> tvSubCategories;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<TvSubCategory> getTvSubCategories() {
        return tvSubCategories;
    }

    @Override
    public int compareTo(TvCategory other) {
        return Integer.compare(id, other.id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TvCategory && ((TvCategory) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
