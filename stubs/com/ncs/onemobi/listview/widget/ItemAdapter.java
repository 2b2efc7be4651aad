// Stand-in for the maker library's list adapter (com.ncs.onemobi.listview.widget.ItemAdapter):
// a BaseAdapter over a list of Items, each shown by the view its item makes.
package com.ncs.onemobi.listview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ItemAdapter extends BaseAdapter {

    private final Context context;
    private List<Item> items;
    private boolean notifyOnChange = true;

    /**
     * The item class each view made by this adapter was made for. A recycled view is reused only
     * for an item of the same class.
     */
    private final Map<View, Class<?>> viewItemClasses = new WeakHashMap<View, Class<?>>();

    public ItemAdapter(Context context) {
        this(context, new ArrayList<Item>());
    }

    /**
     * The adapter works on the given list itself, not on a copy.
     */
    public ItemAdapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<Item>();
    }

    public Context getContext() {
        return context;
    }

    public void setItems(List<Item> items) {
        this.items = items != null ? items : new ArrayList<Item>();
        changed();
    }

    public void remove(Item item) {
        items.remove(item);
        changed();
    }

    public void clear() {
        items.clear();
        changed();
    }

    /**
     * Whether remove, clear and setItems call notifyDataSetChanged themselves.
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    private void changed() {
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = (Item) getItem(position);
        ItemView itemView = null;
        if (convertView instanceof ItemView && viewItemClasses.get(convertView) == item.getClass()) {
            itemView = (ItemView) convertView;
        }
        if (itemView == null) {
            itemView = item.newView(context, parent);
            itemView.prepareItemView();
            viewItemClasses.put((View) itemView, item.getClass());
        }
        itemView.setObject(item);
        return (View) itemView;
    }
}
