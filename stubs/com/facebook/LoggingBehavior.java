// Stand-in for the Facebook SDK's LoggingBehavior (com.facebook): the one behaviour the SDK turns on.
package com.facebook;

public enum LoggingBehavior {
    /**
     * The SDK defines many more behaviours.
     */
    APP_EVENTS
}
