/*
 * Holds one liked string; Obj() is an ordinary method returning this, not a constructor.
 */
package com.solrovo.hexin.models;

public class Obj {
    private String liked;

    public String getLiked() {
        return liked;
    }

    public Obj setLiked(String liked) {
        this.liked = liked;
        return this;
    }

    public Obj Obj() {
        return this;
    }
}
