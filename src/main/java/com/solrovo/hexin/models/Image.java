/*
 * Pairs an album image's id with its URL, both stored as plain strings.
 */
package com.solrovo.hexin.models;

/**
 * An album image: its id and URL.
 */
public class Image {

    private String id, imageUrl;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
