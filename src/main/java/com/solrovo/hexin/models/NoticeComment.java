package com.solrovo.hexin.models;

/** A comment notice: a notice with the commented post and the commenter. */
public class NoticeComment extends Notice {
    private String id;
    private String commentId;
    private String commenterUid;

    public void setId(String id) {
        this.id = id;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommenterUid(String commenterUid) {
        this.commenterUid = commenterUid;
    }
}
