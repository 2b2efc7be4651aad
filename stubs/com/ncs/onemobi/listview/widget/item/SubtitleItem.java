// Stand-in for the maker library's two-line row item (com.ncs.onemobi.listview.widget.item.SubtitleItem).
package com.ncs.onemobi.listview.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.itemview.ItemView;

public class SubtitleItem extends TextItem {

    public String subtitle;

    public SubtitleItem() {
    }

    public SubtitleItem(String text, String subtitle) {
        super(text);
        this.subtitle = subtitle;
    }

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        return new BuiltInItemView(context, BuiltInItemView.STYLE_SUBTITLE);
    }
}
