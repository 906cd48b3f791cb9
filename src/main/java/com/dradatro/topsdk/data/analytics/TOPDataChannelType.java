/*
 * Names the analytics channels; the constant names also serve as the strings callers pass in.
 */
package com.dradatro.topsdk.data.analytics;

/**
 * Analytics channels; All sends an event to every channel.
 */
public enum TOPDataChannelType {
    Appsflyer,
    Facebook,
    Firebase,
    All;

    /**
     * Matches a constant's name exactly (case included), since callers pass the name to
     * {@link #valueOf(String)} unchanged.
     */
    public static boolean isExist(String name) {
        // A null name returns false because equals(null) is false; "firebase" also returns false,
        // while "Firebase" returns true.
        for (TOPDataChannelType value : values()) {
            if (value.name().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
