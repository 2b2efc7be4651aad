// Stand-in for the maker library's menu type (com.ncs.onemobi.actionbar.view.Menu), wrapping a
// platform android.view.Menu.
package com.ncs.onemobi.actionbar.view;

public class Menu {

    private final android.view.Menu menu;

    public Menu(android.view.Menu menu) {
        this.menu = menu;
    }

    public android.view.Menu getPlatformMenu() {
        return menu;
    }

    /**
     * Returns the item with the given id, or null when the menu holds none.
     */
    public MenuItem findItem(int id) {
        android.view.MenuItem item = menu.findItem(id);
        return item == null ? null : new MenuItem(item);
    }
}
