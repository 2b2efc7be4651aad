// Stand-in for the maker library's support fragment (com.ncs.onemobi.actionbar.app.OneMobiFragment):
// routes the platform options menu callbacks to the library's Menu, MenuInflater and MenuItem types.
package com.ncs.onemobi.actionbar.app;

import android.support.v4.app.Fragment;

import com.ncs.onemobi.actionbar.view.Menu;
import com.ncs.onemobi.actionbar.view.MenuInflater;
import com.ncs.onemobi.actionbar.view.MenuItem;

public class OneMobiFragment extends Fragment {

    public OneMobiActivity getOneMobiActivity() {
        return (OneMobiActivity) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        onCreateOptionsMenu(new Menu(menu), new MenuInflater(inflater));
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        return onOptionsItemSelected(new MenuItem(item));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
