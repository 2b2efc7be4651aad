// Stand-in for the maker library's fragment destroy event
// (com.ncs.onemobi.app.fragment.event.OnDestroyEvent), fired through the roboguice EventManager.
package com.ncs.onemobi.app.fragment.event;

import android.support.v4.app.Fragment;

public class OnDestroyEvent {

    protected Fragment fragment;

    public OnDestroyEvent(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
