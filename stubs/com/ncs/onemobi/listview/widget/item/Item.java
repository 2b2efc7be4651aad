// Stand-in for the maker library's list item base (com.ncs.onemobi.listview.widget.item.Item):
// the data of one list row, which makes the view that shows it.
package com.ncs.onemobi.listview.widget.item;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.itemview.ItemView;

import org.xmlpull.v1.XmlPullParser;

public abstract class Item {

    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Whether the row can be selected or clicked.
     */
    public boolean enabled = true;

    private Object tag;
    private SparseArray<Object> keyedTags;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag(int key) {
        return keyedTags == null ? null : keyedTags.get(key);
    }

    public void setTag(int key, Object value) {
        if (keyedTags == null) {
            keyedTags = new SparseArray<Object>();
        }
        keyedTags.put(key, value);
    }

    /**
     * Makes a new view able to show items of this kind.
     */
    public abstract ItemView newView(Context context, ViewGroup parent);

    /**
     * Reads the item's attributes from an item XML element. The base reads android:enabled.
     */
    public void inflate(Resources resources, XmlPullParser parser, AttributeSet attrs) {
        enabled = attrs.getAttributeBooleanValue(ANDROID_NS, "enabled", enabled);
    }

    /**
     * Inflates a layout whose root is an ItemView, without attaching it to the parent.
     */
    public static ItemView createCellFromXml(Context context, int layoutRes, ViewGroup parent) {
        return (ItemView) LayoutInflater.from(context).inflate(layoutRes, parent, false);
    }

    /**
     * Reads a string attribute given either as a resource reference or as plain text.
     */
    static String readString(Resources resources, AttributeSet attrs, String name, String fallback) {
        int resId = attrs.getAttributeResourceValue(ANDROID_NS, name, 0);
        if (resId != 0) {
            return resources.getString(resId);
        }
        String value = attrs.getAttributeValue(ANDROID_NS, name);
        return value != null ? value : fallback;
    }
}
