/*
 * Serializable data holder for one club's details: identity, ratings, location, membership figures
 * and a set of subjective fields. Every field is private and each setter returns this, so values
 * can be filled in one chain, as in new Club().setName(n).setCity(c).setCount(12). No setter
 * validates or converts its input, and whatever is stored is returned unchanged.
 */
package com.solrovo.hexin.mine.entity;

import java.io.Serializable;

/**
 * 描述：工会实体类
 */
public class Club implements Serializable {

    private int score;
    private int vip;
    private String logoUrl;
    /**
     * clubId and uid are strings here, unlike the int id and uid of Team, so they must be compared
     * with equals rather than ==.
     */
    private String clubId;
    private String name;
    private String place;
    private int count;
    /**
     * The creation year is a string here but an int in Team.
     */
    private String createdYear;
    private String city;
    private String area;
    private String summary;
    private String uid;
    /**
     * Average age is an int here, while Team keeps it as a string.
     */
    private int avgAge;
    /**
     * isAdmin and isCaptain are ints rather than booleans, and nothing in this class fixes which
     * values mean yes.
     */
    private int isAdmin;
    private int isCaptain;
    private int subjectiveId;
    /**
     * The three subjective fields are set independently, and nothing keeps the id, logo URL and
     * name consistent with each other.
     */
    private String subjectiveLogoUrl;
    private String subjectiveName;

    public String getArea() {
        return area;
    }

    public Club setArea(String area) {
        this.area = area;
        return this;
    }

    public int getAvgAge() {
        return avgAge;
    }

    public Club setAvgAge(int avgAge) {
        this.avgAge = avgAge;
        return this;
    }

    public String getCity() {
        return city;
    }

    public Club setCity(String city) {
        this.city = city;
        return this;
    }

    public String getClubId() {
        return clubId;
    }

    public Club setClubId(String clubId) {
        this.clubId = clubId;
        return this;
    }

    public int getCount() {
        return count;
    }

    public Club setCount(int count) {
        this.count = count;
        return this;
    }

    public String getCreatedYear() {
        return createdYear;
    }

    public Club setCreatedYear(String createdYear) {
        this.createdYear = createdYear;
        return this;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public Club setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
        return this;
    }

    public int getIsCaptain() {
        return isCaptain;
    }

    public Club setIsCaptain(int isCaptain) {
        this.isCaptain = isCaptain;
        return this;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public Club setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
        return this;
    }

    public String getName() {
        return name;
    }

    public Club setName(String name) {
        this.name = name;
        return this;
    }

    public String getPlace() {
        return place;
    }

    public Club setPlace(String place) {
        this.place = place;
        return this;
    }

    public int getScore() {
        return score;
    }

    public Club setScore(int score) {
        this.score = score;
        return this;
    }

    public int getSubjectiveId() {
        return subjectiveId;
    }

    public Club setSubjectiveId(int subjectiveId) {
        this.subjectiveId = subjectiveId;
        return this;
    }

    public String getSubjectiveLogoUrl() {
        return subjectiveLogoUrl;
    }

    public Club setSubjectiveLogoUrl(String subjectiveLogoUrl) {
        this.subjectiveLogoUrl = subjectiveLogoUrl;
        return this;
    }

    public String getSubjectiveName() {
        return subjectiveName;
    }

    public Club setSubjectiveName(String subjectiveName) {
        this.subjectiveName = subjectiveName;
        return this;
    }

    public String getSummary() {
        return summary;
    }

    public Club setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public Club setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public int getVip() {
        return vip;
    }

    public Club setVip(int vip) {
        this.vip = vip;
        return this;
    }
}
