/*
 * Holds one reply's author name, avatar URL, text and date, each as a plain string with a getter
 * and setter. Nothing is checked or converted, and unset fields read as null.
 */
package com.solrovo.hexin.models;

/**
 * A reply to a hot comment.
 */
public class Comment {

    private String username, content, avatarUrl, date;

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
