/*
 * Carries one user between the login and user-info replies, local storage and callbacks. id, name
 * and token can be replaced after parsing, but isGuest has no setter and keeps the value from the
 * reply or the four-argument constructor; the empty constructor leaves the strings null and
 * isGuest false.
 */
package com.dradatro.topsdk.api.bean;

import java.io.Serializable;

/**
 * The signed-in user. The server sends id, name and isGuest; the token comes from the
 * "Authorization" header of the login reply. Gson writes this object as is to Unity and Cocos.
 */
public class TOPUserInfo implements Serializable {

    private String id;
    private String name;
    private boolean isGuest;
    private String token;

    public TOPUserInfo() {
    }

    public TOPUserInfo(String id, String name, boolean isGuest, String token) {
        this.id = id;
        this.name = name;
        this.isGuest = isGuest;
        this.token = token;
    }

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

    public boolean isGuest() {
        return isGuest;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
