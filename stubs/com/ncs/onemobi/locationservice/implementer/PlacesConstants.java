// Stand-in for the maker library's location constants
// (com.ncs.onemobi.locationservice.implementer.PlacesConstants).
package com.ncs.onemobi.locationservice.implementer;

public class PlacesConstants {

    /**
     * Accuracy, in metres, that a cached fix must reach to be used without asking for a new one.
     */
    public static final int MAX_DISTANCE = 100;
}
