/*
 * A video format of a record (4 default, 5, 6 HD); equal by id.
 */
package com.prinorel.model.api;

public class RecordFormat {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RecordFormat && ((RecordFormat) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
