/*
 * Carries two FootballTeam references, read through getInitTeam and getAppliedTeam. It also holds
 * begin, end and dateline times, a memo and a place type, all as plain strings. Its setters return
 * nothing, so unlike the chaining setters elsewhere in this package they cannot be strung
 * together.
 */
package com.solrovo.hexin.models;

public class ActivityMatchIteam {
    private FootballTeam appliedTeam;
    /**
     * The three time fields are stored exactly as given. No format is checked and nothing ties
     * beginTime to endTime, so parsing or ordering them is left to the code that reads them.
     */
    private String beginTime;
    private String dateline;
    private String endTime;
    private FootballTeam initTeam;
    private String memo;
    private String placeType;

    public FootballTeam getAppliedTeam() {
        return appliedTeam;
    }

    public void setAppliedTeam(FootballTeam appliedTeam) {
        this.appliedTeam = appliedTeam;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public FootballTeam getInitTeam() {
        return initTeam;
    }

    public void setInitTeam(FootballTeam initTeam) {
        this.initTeam = initTeam;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getPlaceType() {
        return placeType;
    }

    public void setPlaceType(String placeType) {
        this.placeType = placeType;
    }
}
