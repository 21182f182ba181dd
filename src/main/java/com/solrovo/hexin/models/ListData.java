/*
 * Holds over forty values for one entry as a flat, serializable record: text, ids, image URLs,
 * times, counts, a User and two lists of strings. Every setter stores its argument and returns
 * this, so an entry is built as one chain like new ListData().setId(id).setTitle(t).setLikes(3).
 * Nothing is required or checked. Any field never set stays null, or 0 for the int fields, and
 * getters return exactly what was stored.
 */
package com.solrovo.hexin.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Serializable without a serialVersionUID, so the runtime derives one from the class
 * shape. Adding, removing or retyping a field makes previously serialized instances unreadable.
 * Serialization also walks every field, so an instance whose user is non-null serializes only if
 * User is itself Serializable.
 */
public class ListData implements Serializable {
    private String imageUrl;
    private String title;
    private String date;
    private String summary;
    /**
     * The int fields comments, likes, cost and isMatch default to 0, so an unset count cannot be
     * told apart from a real zero.
     */
    private int comments;
    private String cid;
    private String url;
    private String fid;
    private String content;
    private String name;
    /**
     * This is a boxed Boolean that stays null until setFocus is called. Code that writes if
     * (getFocus()) throws NullPointerException on such an entry, so compare with
     * Boolean.TRUE.equals instead.
     */
    private Boolean focus;
    private String age;
    private int likes;
    private String beginTime;
    private String endTime;
    /**
     * The ids id, cid, fid, tid, appliedTid, mid and aid are strings, so they must be compared
     * with equals; == only matches the same instance.
     */
    private String id;
    private String location;
    /**
     * liked is text while likes is an int count. They are separate fields, and setting one never
     * updates the other.
     */
    private String liked;
    /**
     * The quote fields hold a second id, type, image, title and summary beside the entry's own.
     * Nothing links them to the entry's fields or requires them to be set together.
     */
    private String quoteId;
    private String quoteType;
    private String quoteImageUrl;
    private String quoteTitle;
    private String quoteSummary;
    private String avatarUrl;
    /**
     * imagesUrl and teamLogo keep the very list passed to their setters. Later changes to that
     * list, or to the one a getter returns, show up in this entry.
     */
    private ArrayList<String> imagesUrl;
    private User user;
    /**
     * The applied fields (appliedName, appliedLogoUrl, appliedTid) and the apply fields
     * (applyAvatarUrl, applyName) are distinct, and each setter touches only its own field.
     */
    private String appliedName;
    private String appliedLogoUrl;
    private String placeType;
    private String tid;
    private String appliedTid;
    private String mid;
    private ArrayList<String> teamLogo;
    private String applyAvatarUrl;
    private String applyName;
    private String area;
    private String sexCode;
    private String identity;
    private String titleImage;
    private String address;
    private int cost;
    private String aid;
    private int isMatch;

    /**
     * isMatch is an int, not a boolean, and nothing here limits it to 0 or 1.
     */
    public int getIsMatch() {
        return isMatch;
    }

    /**
     * Like every setter here it returns this, so it can sit anywhere in a build chain. The order
     * of calls only matters when the same setter is called twice, in which case the last value
     * wins.
     */
    public ListData setIsMatch(int isMatch) {
        this.isMatch = isMatch;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public ListData setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getAge() {
        return age;
    }

    public ListData setAge(String age) {
        this.age = age;
        return this;
    }

    public String getAid() {
        return aid;
    }

    public ListData setAid(String aid) {
        this.aid = aid;
        return this;
    }

    public String getAppliedLogoUrl() {
        return appliedLogoUrl;
    }

    public ListData setAppliedLogoUrl(String appliedLogoUrl) {
        this.appliedLogoUrl = appliedLogoUrl;
        return this;
    }

    public String getAppliedName() {
        return appliedName;
    }

    public ListData setAppliedName(String appliedName) {
        this.appliedName = appliedName;
        return this;
    }

    public String getAppliedTid() {
        return appliedTid;
    }

    public ListData setAppliedTid(String appliedTid) {
        this.appliedTid = appliedTid;
        return this;
    }

    public String getApplyAvatarUrl() {
        return applyAvatarUrl;
    }

    public ListData setApplyAvatarUrl(String applyAvatarUrl) {
        this.applyAvatarUrl = applyAvatarUrl;
        return this;
    }

    public String getApplyName() {
        return applyName;
    }

    public ListData setApplyName(String applyName) {
        this.applyName = applyName;
        return this;
    }

    public String getArea() {
        return area;
    }

    public ListData setArea(String area) {
        this.area = area;
        return this;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public ListData setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public ListData setBeginTime(String beginTime) {
        this.beginTime = beginTime;
        return this;
    }

    public String getCid() {
        return cid;
    }

    public ListData setCid(String cid) {
        this.cid = cid;
        return this;
    }

    public int getComments() {
        return comments;
    }

    public ListData setComments(int comments) {
        this.comments = comments;
        return this;
    }

    public String getContent() {
        return content;
    }

    public ListData setContent(String content) {
        this.content = content;
        return this;
    }

    public int getCost() {
        return cost;
    }

    public ListData setCost(int cost) {
        this.cost = cost;
        return this;
    }

    public String getDate() {
        return date;
    }

    public ListData setDate(String date) {
        this.date = date;
        return this;
    }

    public String getEndTime() {
        return endTime;
    }

    public ListData setEndTime(String endTime) {
        this.endTime = endTime;
        return this;
    }

    public String getFid() {
        return fid;
    }

    public ListData setFid(String fid) {
        this.fid = fid;
        return this;
    }

    public Boolean getFocus() {
        return focus;
    }

    /**
     * Accepts null, which puts the entry back into the unset state described for focus.
     */
    public ListData setFocus(Boolean focus) {
        this.focus = focus;
        return this;
    }

    public String getId() {
        return id;
    }

    public ListData setId(String id) {
        this.id = id;
        return this;
    }

    public String getIdentity() {
        return identity;
    }

    public ListData setIdentity(String identity) {
        this.identity = identity;
        return this;
    }

    public ArrayList<String> getImagesUrl() {
        return imagesUrl;
    }

    public ListData setImagesUrl(ArrayList<String> imagesUrl) {
        this.imagesUrl = imagesUrl;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ListData setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getLiked() {
        return liked;
    }

    public ListData setLiked(String liked) {
        this.liked = liked;
        return this;
    }

    public int getLikes() {
        return likes;
    }

    public ListData setLikes(int likes) {
        this.likes = likes;
        return this;
    }

    public String getLocation() {
        return location;
    }

    public ListData setLocation(String location) {
        this.location = location;
        return this;
    }

    public String getMid() {
        return mid;
    }

    public ListData setMid(String mid) {
        this.mid = mid;
        return this;
    }

    public String getName() {
        return name;
    }

    public ListData setName(String name) {
        this.name = name;
        return this;
    }

    public String getPlaceType() {
        return placeType;
    }

    public ListData setPlaceType(String placeType) {
        this.placeType = placeType;
        return this;
    }

    /**
     * position is declared below its accessors, yet like every field it is part of the object's
     * state and serialized form. Where a field sits in the class does not matter to Java.
     */
    public String getPosition() {
        return position;
    }

    public ListData setPosition(String position) {
        this.position = position;
        return this;
    }

    private String position;

    public String getQuoteId() {
        return quoteId;
    }

    public ListData setQuoteId(String quoteId) {
        this.quoteId = quoteId;
        return this;
    }

    public String getQuoteImageUrl() {
        return quoteImageUrl;
    }

    public ListData setQuoteImageUrl(String quoteImageUrl) {
        this.quoteImageUrl = quoteImageUrl;
        return this;
    }

    public String getQuoteSummary() {
        return quoteSummary;
    }

    public ListData setQuoteSummary(String quoteSummary) {
        this.quoteSummary = quoteSummary;
        return this;
    }

    public String getQuoteTitle() {
        return quoteTitle;
    }

    public ListData setQuoteTitle(String quoteTitle) {
        this.quoteTitle = quoteTitle;
        return this;
    }

    public String getQuoteType() {
        return quoteType;
    }

    public ListData setQuoteType(String quoteType) {
        this.quoteType = quoteType;
        return this;
    }

    public String getSexCode() {
        return sexCode;
    }

    public ListData setSexCode(String sexCode) {
        this.sexCode = sexCode;
        return this;
    }

    public String getSummary() {
        return summary;
    }

    public ListData setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public ArrayList<String> getTeamLogo() {
        return teamLogo;
    }

    public ListData setTeamLogo(ArrayList<String> teamLogo) {
        this.teamLogo = teamLogo;
        return this;
    }

    public String getTid() {
        return tid;
    }

    public ListData setTid(String tid) {
        this.tid = tid;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ListData setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public ListData setTitleImage(String titleImage) {
        this.titleImage = titleImage;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ListData setUrl(String url) {
        this.url = url;
        return this;
    }

    public User getUser() {
        return user;
    }

    /**
     * The User is stored by reference, not copied, so changes made to it elsewhere are seen
     * through getUser.
     */
    public ListData setUser(User user) {
        this.user = user;
        return this;
    }
}
