package com.solrovo.hexin.models;

/**
 * A notice about a match the user's team released or applied for.
 */
public class NoticeMatch {

    private String id, aid, uid, appliedTid, appliedUid, title, content, dateline, type, read, typeName;

    public void setId(String id) {
        this.id = id;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAid() {
        return aid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAppliedTid(String appliedTid) {
        this.appliedTid = appliedTid;
    }

    public void setAppliedUid(String appliedUid) {
        this.appliedUid = appliedUid;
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

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
