/*
 * All values live for the whole process and start as empty strings or false. Being public and
 * static, any code can read or change them, with no locking.
 */
package com.dradatro.topsdk.core.common;

/**
 * Process-wide session values. Init fills the app and channel ids and the trace id; login fills
 * uid, token and logged; logout clears them.
 */
public class Constants {

    public static String appId = "";

    public static String channelId = "";

    /**
     * Ties the log entries of one session together.
     */
    public static String traceId = "";

    public static String uid = "";

    public static String token = "";

    /**
     * The login type being tried, upper-case ("GUEST", "EMAIL", ..., or "TOKEN" for auto login).
     */
    public static String currentLoginType = "";

    /**
     * false until a login sets it; uid and token are meant to be read only while it is true.
     */
    public static boolean logged = false;
}
