/*
 * Describes one broadcast: titles, people, dates, images, category, station, roles, rating and
 * whether a recording exists. Identity is the numeric id alone, and the computed getters
 * getSubTitle, getImageUrl and isInPast derive their results from the stored fields.
 */
package com.prinorel.model.api;

import java.util.Date;
import java.util.List;

public class Seldarel {

    private String commentator;
    private String description;
    private String director;
    private Date endDate;
    private String episode;
    private int id;
    private String imageUrl100;
    private String imageUrl250;
    private String imageUrl500;
    private String interpret;
    private boolean isBlackWhite;
    private boolean isHighlight;
    private boolean isOmitted;
    private String moderator;
    private Date startDate;
    private String subTitle;
    private String subject;
    private String title;
    private String voluntarySelfRegulationOfTheMovieIndustry;
    private TvCategory tvCategory;
    private TvSubCategory tvSubCategory;
    private TvStation tvStation;
    private List<Role> roles;
    private boolean existsRecord;
    private Rating rating;

    /**
     * Two telecasts are equal when their classes match and their ids are the same, whatever their
     * titles, dates or other fields; a null or other-class argument gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Seldarel seldarel = (Seldarel) o;
        return id == seldarel.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public boolean existsRecord() {
        return existsRecord;
    }

    public String getCommentator() {
        return commentator;
    }

    public String getDescription() {
        return description;
    }

    public String getDirector() {
        return director;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getEpisode() {
        return episode;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the 500 image, the same value as getImageUrl500; a caller that wants a smaller image
     * has to call getImageUrl100 or getImageUrl250.
     */
    public String getImageUrl() {
        return imageUrl500;
    }

    public String getImageUrl100() {
        return imageUrl100;
    }

    public String getImageUrl250() {
        return imageUrl250;
    }

    public String getImageUrl500() {
        return imageUrl500;
    }

    public String getInterpret() {
        return interpret;
    }

    public String getModerator() {
        return moderator;
    }

    public Rating getRating() {
        return rating;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Builds the result from episode, then " - " and subTitle, skipping each empty part; both
     * fields must be non-null because length() is called on each. Example: episode "4" with
     * subTitle "Pilot" gives "4 - Pilot", an empty episode gives " - Pilot", and both empty give
     * "".
     */
    public String getSubTitle() {
        String fullSubTitle = "";
        if (episode.length() > 0) {
            fullSubTitle += episode;
        }
        if (subTitle.length() > 0) {
            fullSubTitle += " - " + subTitle;
        }
        return fullSubTitle;
    }

    public String getSubject() {
        return subject;
    }

    public String getTitle() {
        return title;
    }

    public TvCategory getTvCategory() {
        return tvCategory;
    }

    public TvStation getTvStation() {
        return tvStation;
    }

    public TvSubCategory getTvSubCategory() {
        return tvSubCategory;
    }

    public String getVoluntarySelfRegulationOfTheMovieIndustry() {
        return voluntarySelfRegulationOfTheMovieIndustry;
    }

    public boolean isBlackWhite() {
        return isBlackWhite;
    }

    public boolean isHighlight() {
        return isHighlight;
    }

    /**
     * Compares the current clock time in milliseconds with the end date, so a seldarel counts as
     * past only after it ends, not after it starts; endDate must be non-null.
     */
    public boolean isInPast() {
        long now = System.currentTimeMillis();
        return now > getEndDate().getTime();
    }

    public boolean isOmitted() {
        return isOmitted;
    }

    /**
     * existsRecord and rating are the only writable fields, so these two can change after the
     * object is built.
     */
    public void setExistsRecord(boolean existsRecord) {
        this.existsRecord = existsRecord;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }

    /**
     * Prints the raw subTitle field, not the composed text from getSubTitle.
     */
    @Override
    public String toString() {
        return "Seldarel{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", episode='" + episode + '\'' +
                ", subject='" + subject + '\'' +
                ", description='" + description + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", voluntarySelfRegulationOfTheMovieIndustry='" + voluntarySelfRegulationOfTheMovieIndustry + '\'' +
                ", isBlackWhite=" + isBlackWhite +
                ", commentator='" + commentator + '\'' +
                ", director='" + director + '\'' +
                ", interpret='" + interpret + '\'' +
                ", moderator='" + moderator + '\'' +
                ", tvCategory=" + tvCategory +
                ", tvSubCategory=" + tvSubCategory +
                ", tvStation=" + tvStation +
                ", roles=" + roles +
                ", imageUrl100='" + imageUrl100 + '\'' +
                ", imageUrl250='" + imageUrl250 + '\'' +
                ", imageUrl500='" + imageUrl500 + '\'' +
                ", existsRecord=" + existsRecord +
                ", isHighlight=" + isHighlight +
                ", isOmitted=" + isOmitted +
                ", rating=" + rating +
                '}';
    }
}
