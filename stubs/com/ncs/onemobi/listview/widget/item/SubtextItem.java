// Stand-in for the maker library's row item with a small second line
// (com.ncs.onemobi.listview.widget.item.SubtextItem).
package com.ncs.onemobi.listview.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.itemview.ItemView;

public class SubtextItem extends TextItem {

    public String subtext;

    public SubtextItem() {
    }

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        return new BuiltInItemView(context, BuiltInItemView.STYLE_SUBTEXT);
    }
}
