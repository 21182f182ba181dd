package com.solrovo.hexin.activity;

/**
 * One row of the organisation list: a date, a text and a drawable resource id.
 */
public class ActivityOrgListData {
    private String date;
    private String text;
    private int imageId;

    public ActivityOrgListData(String date, String text, int imageId) {
        this.date = date;
        this.text = text;
        this.imageId = imageId;
    }

    public String getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public int getImageId() {
        return imageId;
    }
}
