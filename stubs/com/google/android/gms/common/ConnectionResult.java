// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the status constants the SDK reads.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
