package com.solrovo.hexin.models;

/**
 * A notice that someone replied to the user's hot comment.
 */
public class NoticeComment {

    private String id, uid, title, content, dateline, commentId, commenterUid, type, read, typeName;

    public void setId(String id) {
        this.id = id;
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

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommenterUid(String commenterUid) {
        this.commenterUid = commenterUid;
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
