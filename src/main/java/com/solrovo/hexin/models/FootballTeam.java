/*
 * Holds one team's details: ids, name, images, summary, founding year, average age, member count
 * and location, plus a selected flag. Because it is Serializable, it can be serialized together
 * with a User. city and area can only be read through getPlaceInfo.
 */
package com.solrovo.hexin.models;

import java.io.Serializable;

/**
 * A football team. User holds one, so it is Serializable.
 */
public class FootballTeam implements Serializable {

    /**
     * Strings are stored as given; createdYear and avgAge are text, not numbers.
     */
    private String tid, uid, name, logoUrl, imageUrl, summary, createdYear, avgAge, city, area, place, dateline;
    private int personalCount;
    /**
     * A selection mark that is serialized with the team, since it is not transient.
     */
    private boolean selected;

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTid() {
        return tid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setCreatedYear(String createdYear) {
        this.createdYear = createdYear;
    }

    public String getCreatedYear() {
        return createdYear;
    }

    public void setAvgAge(String avgAge) {
        this.avgAge = avgAge;
    }

    public String getAvgAge() {
        return avgAge;
    }

    public void setPersonalCount(int personalCount) {
        this.personalCount = personalCount;
    }

    public int getPersonalCount() {
        return personalCount;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getPlace() {
        return place;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * "city area place", as the team manager shows it.
     */
    public String getPlaceInfo() {
        // Joins the parts with single spaces: for example, city A, area B and place C give "A B
        // C". An unset part appears as the text null.
        return city + " " + area + " " + place;
    }
}
