// Stand-in for the maker library's menu inflater (com.ncs.onemobi.actionbar.view.MenuInflater),
// handing on to a platform android.view.MenuInflater.
package com.ncs.onemobi.actionbar.view;

public class MenuInflater {

    private final android.view.MenuInflater inflater;

    public MenuInflater(android.view.MenuInflater inflater) {
        this.inflater = inflater;
    }

    public void inflate(int menuRes, Menu menu) {
        inflater.inflate(menuRes, menu.getPlatformMenu());
    }
}
