/*
 * Fixed data for one private-message row: sender, time text, message text and image resource id,
 * set only through the constructor.
 */
package com.solrovo.hexin.message;

class MessagePrivateListData {
    private String text;
    private int imageId;
    private String user;
    private String timeline;

    /**
     * The arguments come in the order user, timeline, text, imageId, which differs from the field
     * order, so callers must match this order.
     */
    public MessagePrivateListData(String user,String timeline,String text, int imageId) {
        this.text = text;
        this.user = user;
        this.timeline = timeline;
        this.imageId = imageId;
    }

    public String getText() {
        return text;
    }
    public int getImageId() {
        return imageId;
    }
    /**
     * Returns the user value given to the constructor.
     */
    public String getName() {
        return user;
    }
    public String getTimeline() {
        return timeline;
    }
}
