/*
 * Holds a mean score and the number of ratings behind it, attached to a Seldarel through
 * setRating.
 */
package com.prinorel.model.api;

public class Rating {

    /**
     * A float, so fractional averages such as 3.5 are kept; both fields start at 0 when unset.
     */
    private float average;
    private int count;

    public float getAverage() {
        return average;
    }

    public int getCount() {
        return count;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "Rating{" +
                "average=" + average +
                ", count=" + count +
                '}';
    }
}
