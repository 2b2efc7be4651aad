// Stand-in for the maker library's location service factory
// (com.ncs.onemobi.locationservice.PlatformSpecificImplementationFactory).
package com.ncs.onemobi.locationservice;

import android.content.Context;

import com.ncs.onemobi.locationservice.base.OneMobiLastLocationFinder;
import com.ncs.onemobi.locationservice.implementer.LocationManagerLastLocationFinder;

public class PlatformSpecificImplementationFactory {

    public static OneMobiLastLocationFinder getLastLocationFinder(Context context) {
        return new LocationManagerLastLocationFinder(context);
    }
}
