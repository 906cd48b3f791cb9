/*
 * A Serializable bean of three strings with plain getters and setters; nothing is checked or
 * derived, so each field stays null until set.
 */
package com.dradatro.topsdk.email.bean;

import java.io.Serializable;

/**
 * The "data" of the email login reply: the user's id and name. The token is not in the body; the
 * login call sets it from the reply's Authorization header.
 */
public class TOPEmailUserInfo implements Serializable {

    private String id;

    private String name;

    /**
     * Only setToken fills this.
     */
    private String token;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
