/*
 * Holds ten text values for one entry, among them an image URL, place, times, type and username.
 * Each setter returns this, so an instance can be filled in one chain such as new
 * Date().setAid(a).setPlace(p). In this package a bare Date names this class, so code here that
 * needs java.util.Date must write it in full or import it by name.
 */
package com.solrovo.hexin.models;

public class Date {
    private String aid;
    private String imageUrl;
    private String content;
    /**
     * manNum and money are stored as text, not numbers. Nothing here parses them, so callers doing
     * arithmetic must parse them and handle empty or malformed values.
     */
    private String manNum;
    private String money;
    private String place;
    private String sendTime;
    private String time;
    private String type;
    private String username;

    public String getAid() {
        return aid;
    }

    public Date setAid(String aid) {
        this.aid = aid;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Date setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getContent() {
        return content;
    }

    public Date setContent(String content) {
        this.content = content;
        return this;
    }

    public String getManNum() {
        return manNum;
    }

    public Date setManNum(String manNum) {
        this.manNum = manNum;
        return this;
    }

    public String getMoney() {
        return money;
    }

    public Date setMoney(String money) {
        this.money = money;
        return this;
    }

    public String getPlace() {
        return place;
    }

    public Date setPlace(String place) {
        this.place = place;
        return this;
    }

    public String getSendTime() {
        return sendTime;
    }

    public Date setSendTime(String sendTime) {
        this.sendTime = sendTime;
        return this;
    }

    public String getTime() {
        return time;
    }

    public Date setTime(String time) {
        this.time = time;
        return this;
    }

    public String getType() {
        return type;
    }

    public Date setType(String type) {
        this.type = type;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public Date setUsername(String username) {
        this.username = username;
        return this;
    }
}
