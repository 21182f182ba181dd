/*
 * Holds three strings, name, logo and id. Each setter returns this, so all three can be set in one
 * chain, e.g. new JoinedTeam().setName(n).setLogo(l).setId(i).
 */
package com.solrovo.hexin.models;

public class JoinedTeam {
    private String name;
    private String logo;
    private String id;

    public String getName() {
        return name;
    }

    public JoinedTeam setName(String name) {
        this.name = name;
        return this;
    }

    public String getLogo() {
        return logo;
    }

    public JoinedTeam setLogo(String logo) {
        this.logo = logo;
        return this;
    }

    public String getId() {
        return id;
    }

    public JoinedTeam setId(String id) {
        this.id = id;
        return this;
    }
}
