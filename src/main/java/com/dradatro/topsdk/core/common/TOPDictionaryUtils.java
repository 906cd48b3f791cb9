/*
 * Maps a platform name to the resource id of its display text; an unknown name gives 0.
 */
package com.dradatro.topsdk.core.common;

import com.dradatro.topsdk.core.R;

import java.util.Locale;

/**
 * Display names of the login platforms.
 */
public class TOPDictionaryUtils {

    /**
     * @param platformType a {@link com.dradatro.topsdk.core.enums.PlatformTypeEnum} name, in any case
     * @return the string resource id of the platform's display name, or 0 for an unknown name
     */
    public static int getStringId(String platformType) {
        // A null name gives 0, just like an unknown one, instead of throwing.
        if (platformType == null) {
            return 0;
        }
        // Locale.ROOT keeps the match from depending on the device locale; under a Turkish default
        // locale, for example, "line" would not become "LINE".
        switch (platformType.toUpperCase(Locale.ROOT)) {
            case "GUEST":
                // GUEST uses its own guest-login text, not a short platform name like the others.
                return R.string.top_guest_login;
            case "EMAIL":
                return R.string.top_email;
            case "GOOGLE":
                return R.string.top_google;
            case "FACEBOOK":
                return R.string.top_facebook;
            case "TWITTER":
                return R.string.top_twitter;
            case "SNAPCHAT":
                return R.string.top_snapchat;
            case "LINE":
                return R.string.top_line;
            case "KAKAO":
                return R.string.top_kakao;
            case "NAVER":
                return R.string.top_naver;
            case "TIKTOK":
                return R.string.top_tiktok;
            default:
                return 0;
        }
    }
}
