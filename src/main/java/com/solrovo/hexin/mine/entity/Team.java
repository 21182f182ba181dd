/*
 * Serializable data holder for one team's profile: id, name, logo, location, size, ratings, role
 * flags and a money amount. Fields are private and each setter returns this, so a Team can be
 * filled in a chain such as new Team().setId(7).setName(n). Values are stored and returned as
 * given, with no checks.
 */
package com.solrovo.hexin.mine.entity;

import java.io.Serializable;

/**
 * 描述：球队信息
 */
public class Team implements Serializable {

    private int score;
    private int vip;
    private String logoUrl;
    /**
     * id and uid are ints here, whereas Club keeps its id and uid as strings.
     */
    private int id;
    private String name;
    private String place;
    private int count;
    /**
     * The creation year is an int here but a string in Club.
     */
    private int createdYear;
    private String city;
    private String area;
    private String summary;
    private int uid;
    /**
     * Average age is a string here, unlike the int in Club, so nothing forces it to be numeric.
     */
    private String avgAge;
    /**
     * isAdmin and isCaptain are ints, and nothing in this class fixes which values mean yes.
     */
    private int isAdmin;
    private int isCaptain;
    /**
     * money is an int, so it cannot hold a fractional amount such as 10.5.
     */
    private int money;

    public String getArea() {
        return area;
    }

    public Team setArea(String area) {
        this.area = area;
        return this;
    }

    public String getAvgAge() {
        return avgAge;
    }

    public Team setAvgAge(String avgAge) {
        this.avgAge = avgAge;
        return this;
    }

    public String getCity() {
        return city;
    }

    public Team setCity(String city) {
        this.city = city;
        return this;
    }

    public int getCount() {
        return count;
    }

    public Team setCount(int count) {
        this.count = count;
        return this;
    }

    public int getCreatedYear() {
        return createdYear;
    }

    public Team setCreatedYear(int createdYear) {
        this.createdYear = createdYear;
        return this;
    }

    public int getId() {
        return id;
    }

    public Team setId(int id) {
        this.id = id;
        return this;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public Team setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
        return this;
    }

    public int getIsCaptain() {
        return isCaptain;
    }

    public Team setIsCaptain(int isCaptain) {
        this.isCaptain = isCaptain;
        return this;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public Team setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
        return this;
    }

    public int getMoney() {
        return money;
    }

    public Team setMoney(int money) {
        this.money = money;
        return this;
    }

    public String getName() {
        return name;
    }

    public Team setName(String name) {
        this.name = name;
        return this;
    }

    public String getPlace() {
        return place;
    }

    public Team setPlace(String place) {
        this.place = place;
        return this;
    }

    public int getScore() {
        return score;
    }

    public Team setScore(int score) {
        this.score = score;
        return this;
    }

    public String getSummary() {
        return summary;
    }

    public Team setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public int getUid() {
        return uid;
    }

    public Team setUid(int uid) {
        this.uid = uid;
        return this;
    }

    public int getVip() {
        return vip;
    }

    public Team setVip(int vip) {
        this.vip = vip;
        return this;
    }
}
