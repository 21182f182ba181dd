package com.solrovo.hexin.models;

/** A match notice: a notice with the applying team and user. */
public class NoticeMatch extends Notice {
    private String id;
    private String appliedTid;
    private String appliedUid;

    public void setId(String id) {
        this.id = id;
    }

    public void setAppliedTid(String appliedTid) {
        this.appliedTid = appliedTid;
    }

    public void setAppliedUid(String appliedUid) {
        this.appliedUid = appliedUid;
    }
}
