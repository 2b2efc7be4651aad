/*
 * A text list item for bus arrival times that holds normal and selected icon resource ids plus
 * public display state. The icons can come from XML attributes, and the cell is inflated from
 * mtc_bus_arrival_time_item_view.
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

public class BusArrivalTimeItem extends TextItem {
    public int normalIconRes;
    public int selectedIconRes;
    
    //state
    public String title;
    public String subtitle;
    public String imageUrl;
    public Boolean highlighted;
    public Boolean selectable;

    @Override
    public void inflate(Resources resources,
			XmlPullParser parser, AttributeSet attrs) {
		super.inflate(resources, parser, attrs);

		TypedArray array = resources.obtainAttributes(attrs,
				Styleable.ThumbnailItem);
		// getResourceId keeps the field's current value (0 by default) when the attribute is
		// absent.
		normalIconRes = array.getResourceId(0, normalIconRes);
		selectedIconRes = array.getResourceId(0, selectedIconRes);
		array.recycle();
	}

	public BusArrivalTimeItem() {
    }    
	

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.mtc_bus_arrival_time_item_view, parent);
	}
}
