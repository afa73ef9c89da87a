/*
 * Plain data holder for a named time-of-day block, with its id, start and end times in a filter
 * form and a display form, and start and end day offsets. Identity is the id alone: equals
 * compares ids and hashCode hashes the id, so SearchFilter's contains, retainAll and indexOf match
 * blocks from separate fetches by id.
 */
package com.prinorel.model;

public class TimeBlock {

    // Properties
    private Integer endTimeDayOffset;
    private Integer startTimeDayOffset;
    private Integer id;
    private String filterEndTime;
    private String displayEndTime;
    private String filterStartTime;
    private String displayStartTime;
    private String name;

    /**
     * Dereferences this.id, so the id must be set before equals is called on this object, whereas
     * hashCode returns 0 for a null id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeBlock timeBlock = (TimeBlock) o;

        return id.equals(timeBlock.id);

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public String getDisplayEndTime() {
        return displayEndTime;
    }

    public String getDisplayStartTime() {
        return displayStartTime;
    }

    public Integer getEndTimeDayOffset() {
        return endTimeDayOffset;
    }

    public String getFilterEndTime() {
        return filterEndTime;
    }

    public String getFilterStartTime() {
        return filterStartTime;
    }

    /**
     * Combines the name with the display times; for example, name Morning and times 06:00 and
     * 12:00 give "Morning (06:00 - 12:00)".
     */
    public String getFullName() {
        return name + " (" + displayStartTime + " - " + displayEndTime + ")";
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getStartTimeDayOffset() {
        return startTimeDayOffset;
    }

    public void setDisplayEndTime(String displayEndTime) {
        this.displayEndTime = displayEndTime;
    }

    public void setDisplayStartTime(String displayStartTime) {
        this.displayStartTime = displayStartTime;
    }

    public void setEndTimeDayOffset(Integer endTimeDayOffset) {
        this.endTimeDayOffset = endTimeDayOffset;
    }

    public void setFilterEndTime(String filterEndTime) {
        this.filterEndTime = filterEndTime;
    }

    public void setFilterStartTime(String filterStartTime) {
        this.filterStartTime = filterStartTime;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTimeDayOffset(Integer startTimeDayOffset) {
        this.startTimeDayOffset = startTimeDayOffset;
    }

    /**
     * Lists every field, quoting the string fields.
     */
    @Override
    public String toString() {
        return "TimeBlock{" +
                "endTimeDayOffset=" + endTimeDayOffset +
                ", startTimeDayOffset=" + startTimeDayOffset +
                ", id=" + id +
                ", filterEndTime='" + filterEndTime + '\'' +
                ", displayEndTime='" + displayEndTime + '\'' +
                ", filterStartTime='" + filterStartTime + '\'' +
                ", displayStartTime='" + displayStartTime + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
