// Stand-in for Google Play services: com.google.android.gms.common.ConnectionResult (not served).
package com.google.android.gms.common;

public final class ConnectionResult {

    /** The services are present and usable. */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
