/*
 * Serializable bean with a name, an image URL and three int fields: pid, id and level. Setters
 * return this, so a value can be built in one expression such as new
 * AllTeam().setId(3).setLevel(1). Being Serializable lets it travel in an Intent extra or a
 * Bundle.
 */
package com.solrovo.hexin.mine.entity;

import java.io.Serializable;

public class AllTeam implements Serializable{
    private String name;
    private int pid;
    private String imageUrl;
    private int id;
    private int level;

    public int getLevel() {
        return level;
    }

    public AllTeam setLevel(int level) {
        this.level = level;
        return this;
    }

    public int getPid() {
        return pid;
    }

    public AllTeam setPid(int pid) {
        this.pid = pid;
        return this;
    }

    public int getId() {
        return id;
    }

    public AllTeam setId(int id) {
        this.id = id;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public AllTeam setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getName() {
        return name;
    }

    public AllTeam setName(String name) {
        this.name = name;
        return this;
    }
}
