package com.solrovo.hexin.mine;

/**
 * One entry of the mine menu list: a title and the resource id of its icon.
 */
public class MineMenuListData {
    private String title;
    private int imageId;

    public MineMenuListData(String title, int imageId) {
        this.title = title;
        this.imageId = imageId;
    }

    public String getTitle() {
        return title;
    }

    public int getImageId() {
        return imageId;
    }
}
