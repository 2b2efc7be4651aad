// Stand-in for the maker library's injecting fragment (com.ncs.onemobi.app.fragment.RoboOneMobiFragment):
// a OneMobiFragment whose members and views are injected by roboguice and whose destroy is announced
// through the activity's roboguice EventManager.
package com.ncs.onemobi.app.fragment;

import android.os.Bundle;
import android.view.View;

import com.ncs.onemobi.actionbar.app.OneMobiFragment;
import com.ncs.onemobi.app.fragment.event.OnDestroyEvent;

import roboguice.RoboGuice;
import roboguice.event.EventManager;

public abstract class RoboOneMobiFragment extends OneMobiFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RoboGuice.getInjector(getActivity()).injectViewMembers(this);
    }

    @Override
    public void onDestroy() {
        RoboGuice.getInjector(getActivity()).getInstance(EventManager.class)
                .fire(new OnDestroyEvent(this));
        super.onDestroy();
    }
}
