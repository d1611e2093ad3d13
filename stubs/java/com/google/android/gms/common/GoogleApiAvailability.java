// Stand-in for Google Play services' GoogleApiAvailability: answers SUCCESS unless a test has set
// another code with setStatus.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static int status = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Ignores the device, unlike the library.
        return status;
    }

    /** The code later checks answer (a test's setting). */
    public void setStatus(int code) {
        status = code;
    }
}
