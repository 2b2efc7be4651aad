// Stand-in for the maker library's text row item (com.ncs.onemobi.listview.widget.item.TextItem).
package com.ncs.onemobi.listview.widget.item;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.itemview.ItemView;

import org.xmlpull.v1.XmlPullParser;

public class TextItem extends Item {

    public String text;

    public TextItem() {
    }

    public TextItem(String text) {
        this.text = text;
    }

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        return new BuiltInItemView(context, BuiltInItemView.STYLE_TEXT);
    }

    /**
     * Also reads android:text.
     */
    @Override
    public void inflate(Resources resources, XmlPullParser parser, AttributeSet attrs) {
        super.inflate(resources, parser, attrs);
        text = readString(resources, attrs, "text", text);
    }
}
