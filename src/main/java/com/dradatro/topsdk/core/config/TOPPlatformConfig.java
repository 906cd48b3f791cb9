/*
 * A fixed table maps four platform types to handler class names. init filters the configured auth
 * names through that table and keeps only the platforms whose class loads. The result goes into a
 * map kept in auth-list order. That map is what TOPAuthorizeApi consults through getPlatform, and
 * what init logs through getEnabledPlatform.
 */
package com.dradatro.topsdk.core.config;

import com.dradatro.topsdk.core.debug.TOPLog;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The login platforms that init enabled. A configured auth name becomes a platform only when it
 * names a PlatformTypeEnum constant and that platform's handler class is in the build.
 */
public class TOPPlatformConfig {

    /**
     * 平台对应的登录处理类，按类名反射创建
     */
    private static final Map<PlatformTypeEnum, String> HANDLERS = new LinkedHashMap<>();

    static {
        HANDLERS.put(PlatformTypeEnum.GUEST, "com.dradatro.topsdk.guest.handler.TOPGuestHandler");
        HANDLERS.put(PlatformTypeEnum.EMAIL, "com.dradatro.topsdk.email.handler.TOPEmailHandler");
        HANDLERS.put(PlatformTypeEnum.GOOGLE, "com.dradatro.topsdk.google.handler.TOPGoogleHandler");
        HANDLERS.put(PlatformTypeEnum.FACEBOOK, "com.dradatro.topsdk.facebook.handler.TOPFacebookHandler");
    }

    /**
     * Insertion order follows the auth list. A repeated name keeps its first position, so
     * ["EMAIL","GUEST","EMAIL"] enables EMAIL then GUEST.
     */
    private static final Map<PlatformTypeEnum, Platform> platforms = new LinkedHashMap<>();

    /**
     * Enables the platforms of the auth list, in its order. Earlier platforms are dropped first.
     */
    public static void init(List<String> auth) {
        // Cleared first, so each init replaces the enabled set instead of adding to it.
        platforms.clear();
        for (String name : auth) {
            if (!PlatformTypeEnum.isExist(name)) {
                TOPLog.w("unknown auth platform " + name);
                continue;
            }
            // Upper-casing with Locale.ROOT turns "google" into GOOGLE whatever the device locale
            // is.
            PlatformTypeEnum type = PlatformTypeEnum.valueOf(name.toUpperCase(Locale.ROOT));
            String className = HANDLERS.get(type);
            // A type with no entry in HANDLERS is skipped just like one whose class is absent from
            // the build.
            if (className == null || !classExists(className)) {
                TOPLog.w("no handler for auth platform " + name);
                continue;
            }
            platforms.put(type, new Platform(type, className));
        }
    }

    private static boolean classExists(String className) {
        try {
            // The one-argument forName also initializes the class, running its static
            // initializers; only ClassNotFoundException counts as absent.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static List<PlatformTypeEnum> getEnabledPlatform() {
        // A copy, so callers cannot change the enabled set through it.
        return new ArrayList<>(platforms.keySet());
    }

    /**
     * @return the enabled platform of this type, or null when it is not enabled
     */
    public static Platform getPlatform(PlatformTypeEnum type) {
        return platforms.get(type);
    }

    /**
     * 一个已开启的登录平台：类型和登录处理类名
     */
    public static class Platform {
        private final PlatformTypeEnum name;
        private final String className;

        public Platform(PlatformTypeEnum name, String className) {
            this.name = name;
            this.className = className;
        }

        public PlatformTypeEnum getName() {
            return name;
        }

        public String getClassName() {
            return className;
        }
    }
}
