// Stand-in for the maker library's section header item
// (com.ncs.onemobi.listview.widget.item.SeparatorItem). Headers are not selectable.
package com.ncs.onemobi.listview.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.itemview.ItemView;

public class SeparatorItem extends TextItem {

    public SeparatorItem(String text) {
        super(text);
        enabled = false;
    }

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        return new BuiltInItemView(context, BuiltInItemView.STYLE_SEPARATOR);
    }
}
