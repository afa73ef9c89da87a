/*
 * Body of a seldarel rating request: the number of stars as a whole number.
 */
package com.prinorel.model.api;

public class SeldarelRating {

    private int rating;

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    @Override
    public String toString() {
        return "SeldarelRating{" +
                "rating=" + rating +
                '}';
    }
}
