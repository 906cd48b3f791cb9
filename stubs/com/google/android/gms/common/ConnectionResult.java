// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the status constant the SDK reads.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
