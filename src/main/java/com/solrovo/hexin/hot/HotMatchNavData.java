package com.solrovo.hexin.hot;

/**
 * One league tile: its name and the resource id of its logo.
 */
public class HotMatchNavData {
    private String name;
    private int imageId;

    public HotMatchNavData(String name, int imageId) {
        this.name = name;
        this.imageId = imageId;
    }

    public String getName() {
        return name;
    }

    public int getImageId() {
        return imageId;
    }
}
