/*
 * A single mutable static string shared by the analytics modules; it stays empty until
 * TOPAnalyticEventUtils.loginEvent copies Constants.uid into it.
 */
package com.dradatro.topsdk.data.common;

/**
 * Values the analytics channels read. uid is the logged-in user's id, set at login; the channels
 * apply it as their user id before a login event.
 */
public class BasicConstants {

    public static String uid = "";
}
