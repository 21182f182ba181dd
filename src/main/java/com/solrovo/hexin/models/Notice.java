/*
 * Holds one notice as strings from the server, including its type, read flag, link and team id.
 * Because it is Serializable, a notice and its NoticeComment and NoticeMatch subclasses can be
 * passed whole.
 */
package com.solrovo.hexin.models;

import java.io.Serializable;

/**
 * A system notice (friend, team and club requests). Passed to ProcessNotification as a
 * Serializable extra.
 */
public class Notice implements Serializable {

    /**
     * read is kept as text, so any test of it compares strings. uid, type, read and link have
     * setters but no getters here.
     */
    private String aid, uid, title, content, dateline, type, read, link, tid, typeName;

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAid() {
        return aid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getDateline() {
        return dateline;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTid() {
        return tid;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
