package com.dradatro.topsdk.core.enums;

/**
 * Login platforms. A platform's type is its constant name, which is also what the server and the
 * settings use.
 */
public enum PlatformTypeEnum {
    GUEST,
    EMAIL,
    GOOGLE,
    FACEBOOK,
    TWITTER,
    SNAPCHAT,
    LINE,
    KAKAO,
    NAVER,
    TIKTOK;

    public String getType() {
        return name();
    }

    /**
     * Ignores case, so callers upper-case the name before {@link #valueOf(String)}.
     */
    public static boolean isExist(String type) {
        if (type == null) {
            return false;
        }
        for (PlatformTypeEnum value : values()) {
            if (value.name().equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }
}
