/*
 * Custom event names that FacebookDataHandler logs where it does not use a Facebook standard event
 * constant.
 */
package com.dradatro.topsdk.facebook.data.commom;

public interface FacebookInAppEventType {
    String LOGIN = "login";

    String TUTORIAL_BEGIN = "tutorial_begin";

    String LEVEL_START = "level_start";

    String LEVEL_END = "level_end";

    String SHARE = "share";

    String EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";
}
