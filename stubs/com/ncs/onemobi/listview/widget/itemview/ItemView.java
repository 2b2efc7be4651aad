// Stand-in for the maker library's list row contract (com.ncs.onemobi.listview.widget.itemview.ItemView):
// a view that finds its children once and then shows any number of items in turn.
package com.ncs.onemobi.listview.widget.itemview;

import com.ncs.onemobi.listview.widget.item.Item;

public interface ItemView {

    /**
     * Called once, right after the view is made, before the first setObject.
     */
    void prepareItemView();

    /**
     * Shows the given item in this view.
     */
    void setObject(Item item);
}
