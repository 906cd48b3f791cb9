// Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common): the
// stand-in services are always there.
package com.google.android.gms.common;

import android.content.Context;

public final class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // This stub always returns SUCCESS and ignores the context, whereas the real method checks
        // the installed Play services.
        return ConnectionResult.SUCCESS;
    }
}
