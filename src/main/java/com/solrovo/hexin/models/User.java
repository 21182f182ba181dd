/*
 * Holds one user's profile, login session values and football-team membership as a plain mutable
 * bean that can be serialized. Most values are kept as strings and stored exactly as given. Only a
 * few members derive anything: age and birthYear are worked out from each other against the
 * current calendar year, sex labels map to and from sexCode, and the team checks look at
 * myFootballTeam and the footballTeams list. Four setters return this so they can be chained; the
 * rest return nothing.
 */
package com.solrovo.hexin.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class User implements Serializable{

    /**
     * All of these are kept as strings, including numeric-looking ones such as height, weight, vip
     * and vipExpireTime, and no setter for them parses or checks the value.
     */
    private String avatarUrl, loginTime, uid, token, mobile, username, email, sexCode, summary, area, place, position, isFriend, realName, height, weight, fav_city, fav_area, fav_place, identity, rongToken, vip, vipExpireTime;
    /**
     * These are ints and stay 0 until a setter is called.
     */
    private int score, isTeamCaptain, isTeamAdmin;
    /**
     * getAge reads birthYear and setAge writes it; birthDay, birthMonth and money are only stored
     * and returned.
     */
    private String birthDay, birthYear, birthMonth, money;
    /**
     * Starts as an empty list, so getFootballTeamCount works on a fresh object. setFootballTeams
     * and add can replace it with any list, including null, and the two team checks allow for
     * that.
     */
    private List<FootballTeam> footballTeams = new ArrayList<>();

    public int getIsTeamCaptain() {
        return isTeamCaptain;
    }

    /**
     * Returns this so it can be chained with setIsTeamAdmin, setVip and setVipExpireTime.
     */
    public User setIsTeamCaptain(int isTeamCaptain) {
        this.isTeamCaptain = isTeamCaptain;
        return this;
    }

    public int getIsTeamAdmin() {
        return isTeamAdmin;
    }

    public User setIsTeamAdmin(int isTeamAdmin) {
        this.isTeamAdmin = isTeamAdmin;
        return this;
    }

    public String getVip() {
        return vip;
    }

    public User setVip(String vip) {
        this.vip = vip;
        return this;
    }

    public String getVipExpireTime() {
        return vipExpireTime;
    }

    public User setVipExpireTime(String vipExpireTime) {
        this.vipExpireTime = vipExpireTime;
        return this;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }


    public String getFav_city() {
        return fav_city;
    }

    public void setFav_city(String fav_city) {
        this.fav_city = fav_city;
    }

    public String getFav_area() {
        return fav_area;
    }

    public void setFav_area(String fav_area) {
        this.fav_area = fav_area;
    }

    public String getFav_place() {
        return fav_place;
    }

    public void setFav_place(String fav_place) {
        this.fav_place = fav_place;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getFootballTeams
     * and the team checks.
     */
    public void setFootballTeams(List<FootballTeam> footballTeams) {
        this.footballTeams = footballTeams;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getRongToken() {
        return rongToken;
    }

    public void setRongToken(String rongToken) {
        this.rongToken = rongToken;
    }

    /**
     * The team this user owns. isCaptain and haveFootballTeam read it; joinedFootballTeam looks
     * only at footballTeams.
     */
    private FootballTeam myFootballTeam;

    public String getSexCode() {
        return sexCode;
    }
    public void setSexCode(String sexCode) {
        this.sexCode = sexCode;
    }

    public FootballTeam getMyFootballTeam() {
        return myFootballTeam;
    }

    public void setMyFootballTeam(FootballTeam myFootballTeam) {
        this.myFootballTeam = myFootballTeam;
    }

    /**
     * True when myFootballTeam is set or footballTeams holds at least one team.
     */
    public Boolean haveFootballTeam() {
        if (myFootballTeam != null || (footballTeams != null && !footballTeams.isEmpty()))
            return true; else return false;
    }

    /**
     * Checks that the list reference is non-null and the list is not empty.
     */
    public Boolean joinedFootballTeam() {
        if (footballTeams!=null && !footballTeams.isEmpty())
            return true; else return false;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }


    public String getMobile() {
        return mobile;
    }

    /**
     * Counts as captain only when myFootballTeam is set and its tid is non-null; the isTeamCaptain
     * field plays no part in this.
     */
    public Boolean isCaptain() {
        return (myFootballTeam != null && myFootballTeam.getTid() != null) ? true : false;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * Expects footballTeams to be non-null: after setFootballTeams(null) or add(null), this call
     * throws NullPointerException.
     */
    public int getFootballTeamCount() {
        return footballTeams.size();
    }
    /**
     * Replaces the whole list rather than appending to it, so it does the same as
     * setFootballTeams.
     */
    public void add(List<FootballTeam> footballTeams) {
        this.footballTeams = footballTeams;
    }
    public List<FootballTeam> getFootballTeams() {
        return footballTeams;
    }


    public String getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(String isFriend) {
        this.isFriend = isFriend;
    }

    private String age;

    /**
     * Stores age as given and also derives birthYear from the current calendar year. An age of
     * "30" in year Y sets birthYear to Y−30. A non-numeric age throws NumberFormatException after
     * age has already been stored.
     */
    public void setAge(String age) {
        this.age = age;

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        birthYear = String.valueOf(year - Integer.parseInt(age));
    }

    public String getAge() {
        // Computes age from birthYear once and caches it. A birthYear of "0" skips the calculation
        // and leaves age null. A null birthYear also leaves age null.
        if(age == null && getBirthYear() != null && !getBirthYear().equals("0")){
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Because the result is cached in age, a later setBirthYear does not change what this
            // returns. A non-numeric birthYear throws NumberFormatException.
            age = String.valueOf(year - Integer.parseInt(getBirthYear()));
        }
        return age;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(String birthYear) {
        this.birthYear = birthYear;
    }

    public String getBirthMonth() {
        return birthMonth;
    }

    public void setBirthMonth(String birthMonth) {
        this.birthMonth = birthMonth;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMoney() {
        return money;
    }


    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Maps the three display labels to the codes that getSex and getSexSymbol read back. Any other
     * label leaves sexCode unchanged. A null label throws NullPointerException, because a string
     * switch dereferences its argument.
     */
    public void setSex(String sex) {
        switch (sex) {
            case "男":
                sexCode = "1";
                break;
            case "女":
                sexCode = "2";
                break;
            case "保密":
                sexCode = "0";
                break;
        }
    }

    /**
     * Reverse of setSex. An unrecognised code returns null, as does a null sexCode.
     */
    public String getSex() {
        String sex = null;
        // A null sexCode is switched as the empty string, which matches no case, so the method
        // returns null instead of throwing.
        switch (sexCode == null ? "" : sexCode) {
            case "1":
                sex = "男";
                break;
            case "2":
                sex = "女";
                break;
            case "0":
                sex = "保密";
                break;
        }
        return sex;
    }

    public String getSexSymbol() {
        String sex = null;
        // Only codes "1" and "2" give a symbol; "0", unknown codes and a null code all return
        // null.
        switch (sexCode == null ? "" : sexCode) {
            case "1":
                sex = "♂";
                break;
            case "2":
                sex = "♀";
                break;
            case "0":
                sex = null;
                break;
        }
        return sex;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getPlace() {
        return place;
    }
}
