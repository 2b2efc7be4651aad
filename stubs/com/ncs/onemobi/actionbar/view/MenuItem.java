// Stand-in for the maker library's menu item type (com.ncs.onemobi.actionbar.view.MenuItem),
// wrapping a platform android.view.MenuItem.
package com.ncs.onemobi.actionbar.view;

import android.view.View;

import com.ncs.onemobi.actionbar.widget.SearchView;

public class MenuItem {

    private final android.view.MenuItem item;

    public MenuItem(android.view.MenuItem item) {
        this.item = item;
    }

    public android.view.MenuItem getPlatformItem() {
        return item;
    }

    public int getItemId() {
        return item.getItemId();
    }

    /**
     * Returns the item's action view. A platform search view given by the menu resource is
     * replaced once by the library's search view, so callers can use the library type.
     */
    public View getActionView() {
        View view = item.getActionView();
        if (view instanceof android.widget.SearchView && !(view instanceof SearchView)) {
            view = new SearchView(view.getContext());
            item.setActionView(view);
        }
        return view;
    }

    public boolean expandActionView() {
        return item.expandActionView();
    }

    public boolean collapseActionView() {
        return item.collapseActionView();
    }
}
