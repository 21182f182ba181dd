package com.solrovo.hexin.message;

/**
 * Immutable club row: id is the club id used as the group chat id.
 */
class MessageClubData {
    private String name;
    private String text;
    private String logoUrl;
    private String id;

    public MessageClubData(String name, String text, String logoUrl, String id) {
        this.text = text;
        this.name = name;
        this.logoUrl = logoUrl;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return name;
    }
}
