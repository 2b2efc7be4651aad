/*
 * A text list item for bus arrival times on the map, holding icon resource ids and title, subtitle
 * and selectable state. The cell is inflated from mtc_map_bus_arrival_time_item_view.
 */
package sg.gov.lanvanix.mytransport.listitem;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.item.TextItem;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import org.xmlpull.v1.XmlPullParser;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.ListViewResources.Styleable;

public class BusArrivalTimeMapItem extends TextItem {
    public int normalIconRes;
    public int selectedIconRes;
    
    //state
    public String title;
    public String subtitle;
    public Boolean selectable;

    @Override
    public void inflate(Resources resources,
			XmlPullParser parser, AttributeSet attrs) {
		super.inflate(resources, parser, attrs);

		TypedArray array = resources.obtainAttributes(attrs,
				Styleable.ThumbnailItem);
		// getResourceId keeps the current field value (0 by default) when the XML attribute is
		// absent.
		normalIconRes = array.getResourceId(0, normalIconRes);
		selectedIconRes = array.getResourceId(0, selectedIconRes);
		array.recycle();
	}

	public BusArrivalTimeMapItem() {
    }

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.mtc_map_bus_arrival_time_item_view, parent);
	}
}
