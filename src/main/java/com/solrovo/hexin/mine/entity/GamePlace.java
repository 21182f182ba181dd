/*
 * Serializable bean with a name, an image URL, an id and a level. Its private fields are reached
 * only by getters and by setters that return this for chaining, as in new
 * GamePlace().setName(n).setId(2).
 */
package com.solrovo.hexin.mine.entity;

import java.io.Serializable;

public class GamePlace implements Serializable{
    private String name;
    private String imageUrl;
    private int id;
    private int level;

    public int getLevel() {
        return level;
    }

    public GamePlace setLevel(int level) {
        this.level = level;
        return this;
    }

    public int getId() {
        return id;
    }

    public GamePlace setId(int id) {
        this.id = id;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public GamePlace setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getName() {
        return name;
    }

    public GamePlace setName(String name) {
        this.name = name;
        return this;
    }
}
