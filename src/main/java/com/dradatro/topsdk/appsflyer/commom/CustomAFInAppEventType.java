/*
 * AppsFlyer's predefined event types, plus extra plain-string event names for tutorial, level and
 * virtual-currency events.
 */
package com.dradatro.topsdk.appsflyer.commom;

import com.appsflyer.AFInAppEventType;

public interface CustomAFInAppEventType extends AFInAppEventType {
    String TUTORIAL_BEGIN = "tutorial_begin";

    String LEVEL_START = "level_start";
    String LEVEL_END = "level_end";

    String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
    String EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";
}
