/*
 * Holder for one match row: two names, two drawable ids and a date string, with no setters, read
 * by HotMatchListAdapter through its getters.
 */
package com.solrovo.hexin.hot;

class HotMatchListData {
    private String nameV1;
    private String nameV2;
    private String date;
    private int imageIdV1;
    private int imageIdV2;

    /**
     * Takes both image ids before the date, unlike the field order, so callers must pass the date
     * last.
     */
    public HotMatchListData(String nameV1, String nameV2, int imageIdV1, int imageIdV2, String date) {
        this.nameV1 = nameV1;
        this.nameV2 = nameV2;
        this.date = date;
        this.imageIdV1 = imageIdV1;
        this.imageIdV2 = imageIdV2;
    }

    public String getNameV1() {
        return nameV1;
    }

    public String getNameV2() {
        return nameV2;
    }

    public int getImageIdV1() {
        return imageIdV1;
    }

    public int getImageIdV2() {
        return imageIdV2;
    }

    public String getDate() {
        return date;
    }
}
