// Stand-in for the Facebook SDK's FacebookSdk (com.facebook). The stand-in has nothing to switch:
// its app events are always written to android.util.Log.
package com.facebook;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * Ignored here; the SDK switches its debug logging.
     */
    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
