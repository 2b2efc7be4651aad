// Stand-in for the maker library's action mode (com.ncs.onemobi.actionbar.view.ActionMode),
// wrapping a platform android.view.ActionMode.
package com.ncs.onemobi.actionbar.view;

public class ActionMode {

    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }

    private final android.view.ActionMode mode;

    public ActionMode(android.view.ActionMode mode) {
        this.mode = mode;
    }

    public android.view.ActionMode getPlatformMode() {
        return mode;
    }

    public void finish() {
        mode.finish();
    }

    public MenuInflater getMenuInflater() {
        return new MenuInflater(mode.getMenuInflater());
    }

    public void setTitle(CharSequence title) {
        mode.setTitle(title);
    }
}
