package com.dradatro.topsdk.core.enums;

/**
 * What kind of credential a login sends. Every platform here signs in with an access token (the
 * guest id, a platform token or the saved SDK token).
 */
public enum TOPAuthTypeEnum {
    ACCESS_TOKEN
}
