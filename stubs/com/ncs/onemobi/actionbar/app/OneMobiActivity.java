// Stand-in for the maker library's base activity (com.ncs.onemobi.actionbar.app.OneMobiActivity):
// a support FragmentActivity that is a roboguice context, with the library's action bar, menu item
// and action mode types routed from the platform callbacks.
package com.ncs.onemobi.actionbar.app;

import com.ncs.onemobi.actionbar.view.ActionMode;
import com.ncs.onemobi.actionbar.view.Menu;
import com.ncs.onemobi.actionbar.view.MenuItem;

import roboguice.activity.RoboFragmentActivity;

public class OneMobiActivity extends RoboFragmentActivity {

    private ActionBar supportActionBar;

    public ActionBar getSupportActionBar() {
        if (supportActionBar == null) {
            supportActionBar = new ActionBar(this);
        }
        return supportActionBar;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        return onOptionsItemSelected(new MenuItem(item));
    }

    /**
     * Library form of the options item callback. The default hands the platform item on to the
     * platform handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item.getPlatformItem());
    }

    /**
     * Starts a platform action mode whose callbacks reach the given library callback. Returns null
     * when the platform starts none.
     */
    public ActionMode startActionMode(final ActionMode.Callback callback) {
        CallbackAdapter adapter = new CallbackAdapter(callback);
        android.view.ActionMode platformMode = super.startActionMode(adapter);
        if (platformMode == null) {
            return null;
        }
        return adapter.wrap(platformMode);
    }

    private static class CallbackAdapter implements android.view.ActionMode.Callback {

        private final ActionMode.Callback callback;
        private ActionMode mode;

        CallbackAdapter(ActionMode.Callback callback) {
            this.callback = callback;
        }

        ActionMode wrap(android.view.ActionMode platformMode) {
            if (mode == null || mode.getPlatformMode() != platformMode) {
                mode = new ActionMode(platformMode);
            }
            return mode;
        }

        @Override
        public boolean onCreateActionMode(android.view.ActionMode platformMode, android.view.Menu menu) {
            return callback.onCreateActionMode(wrap(platformMode), new Menu(menu));
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode platformMode, android.view.Menu menu) {
            return callback.onPrepareActionMode(wrap(platformMode), new Menu(menu));
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode platformMode, android.view.MenuItem item) {
            return callback.onActionItemClicked(wrap(platformMode), new MenuItem(item));
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode platformMode) {
            callback.onDestroyActionMode(wrap(platformMode));
        }
    }
}
