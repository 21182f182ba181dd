/*
 * Carries the fields that describe what a hot comment quotes: the applying team's name and logo, a
 * team's name and logo, a place type, a title, a summary, an image URL and a type string. Each
 * field is set through its own setter, with no checking.
 */
package com.solrovo.hexin.models;

/**
 * The quoted match, team or article of a hot comment.
 */
public class HotCommentQuote {

    private String appliedTeamLogoUrl, appliedTeamName, teamName, teamLogoUrl, placeType, title, summary, imageUrl, type;

    public void setAppliedTeamLogoUrl(String appliedTeamLogoUrl) {
        this.appliedTeamLogoUrl = appliedTeamLogoUrl;
    }

    public void setAppliedTeamName(String appliedTeamName) {
        this.appliedTeamName = appliedTeamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setTeamLogoUrl(String teamLogoUrl) {
        this.teamLogoUrl = teamLogoUrl;
    }

    public void setPlaceType(String placeType) {
        this.placeType = placeType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setType(String type) {
        this.type = type;
    }
}
