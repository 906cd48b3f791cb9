/*
 * Carries the fields that login writes into its request body; loginType, platformType and authType
 * are fixed by the constructor, while accessToken is the one mutable field and stays null until
 * setAccessToken is called.
 */
package com.dradatro.topsdk.api.bean;

import com.dradatro.topsdk.core.enums.TOPAuthTypeEnum;

/**
 * What TOPNetApi.login sends: the login type ("GUEST", "AUTHORIZATION" or "TOKEN"), the platform
 * type, the kind of credential and the credential itself.
 */
public class TOPLoginParameter {

    private final String loginType;
    private final String platformType;
    /**
     * May be null; login then sends an empty string for it.
     */
    private final TOPAuthTypeEnum authType;
    private String accessToken;

    public TOPLoginParameter(String loginType, String platformType, TOPAuthTypeEnum authType) {
        this.loginType = loginType;
        this.platformType = platformType;
        this.authType = authType;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getPlatformType() {
        return platformType;
    }

    public TOPAuthTypeEnum getAuthType() {
        return authType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
