// Stand-in for Google Play services maps: com.google.android.gms.maps.MapsInitializer (not served).
package com.google.android.gms.maps;

import android.content.Context;

/**
 * The stand-in factories need no set-up; initialize only records that it was called.
 */
public final class MapsInitializer {

    private static volatile boolean initialized;

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
