package com.solrovo.hexin.message;

/**
 * Immutable club row: imageId holds the logo URL, and id is the club id used as the group chat id.
 */
class MessageClubData {
    private String name;
    private String text;
    private String imageId;
    private String id;

    public MessageClubData(String name, String text, String imageId, String id) {
        this.text = text;
        this.name = name;
        this.imageId = imageId;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getImageId() {
        return imageId;
    }

    public String getName() {
        return name;
    }
}
