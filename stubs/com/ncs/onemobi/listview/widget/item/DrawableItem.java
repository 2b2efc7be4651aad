// Stand-in for the maker library's row item with a picture and text
// (com.ncs.onemobi.listview.widget.item.DrawableItem).
package com.ncs.onemobi.listview.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.itemview.ItemView;

public class DrawableItem extends TextItem {

    public int drawableId;

    public DrawableItem(String text, int drawableId) {
        super(text);
        this.drawableId = drawableId;
    }

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        return new BuiltInItemView(context, BuiltInItemView.STYLE_DRAWABLE);
    }
}
