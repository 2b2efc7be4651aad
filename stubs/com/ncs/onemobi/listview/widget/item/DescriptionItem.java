// Stand-in for the maker library's description row item
// (com.ncs.onemobi.listview.widget.item.DescriptionItem): wrapped, smaller text.
package com.ncs.onemobi.listview.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.itemview.ItemView;

public class DescriptionItem extends TextItem {

    public DescriptionItem(String text) {
        super(text);
    }

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        return new BuiltInItemView(context, BuiltInItemView.STYLE_DESCRIPTION);
    }
}
