package com.dradatro.topsdk.core.enums;

/**
 * Pay plugins. The type is the tag the settings' payment list uses.
 */
public enum TOPPluginTypeEnum {
    GOOGLE_IAP,
    CATAPPULT_IAP;

    public String getType() {
        return name();
    }
}
