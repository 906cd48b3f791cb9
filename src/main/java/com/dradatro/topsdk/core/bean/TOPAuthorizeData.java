/*
 * The auth type is set once in the constructor and has no setter. The token and the profile values
 * are filled afterwards by setters, and any value a platform does not supply stays null.
 */
package com.dradatro.topsdk.core.bean;

import com.dradatro.topsdk.core.enums.TOPAuthTypeEnum;

import java.io.Serializable;

/**
 * What a platform handler got from its sign-in: the credential (token, of the given auth type)
 * and, when the platform gives them, the account's id, name, email and picture.
 */
public class TOPAuthorizeData implements Serializable {

    private TOPAuthTypeEnum authType;
    private String token;
    private String userId;
    private String userName;
    private String email;
    private String iconUrl;

    /**
     * The type is stored as given; nothing here checks it for null.
     */
    public TOPAuthorizeData(TOPAuthTypeEnum authType) {
        this.authType = authType;
    }

    public TOPAuthTypeEnum getAuthType() {
        return authType;
    }

    /**
     * Null until setToken has been called.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
