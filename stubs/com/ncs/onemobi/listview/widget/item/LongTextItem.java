// Stand-in for the maker library's multi-line text row item
// (com.ncs.onemobi.listview.widget.item.LongTextItem).
package com.ncs.onemobi.listview.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.itemview.ItemView;

public class LongTextItem extends TextItem {

    public LongTextItem(String text) {
        super(text);
    }

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        return new BuiltInItemView(context, BuiltInItemView.STYLE_LONG_TEXT);
    }
}
