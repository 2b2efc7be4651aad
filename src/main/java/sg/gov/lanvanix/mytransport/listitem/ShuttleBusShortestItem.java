/*
 * A title/subtitle list item with one icon resource id, whose cell is inflated from
 * mtc_shuttlebus_shortest.
 */
package sg.gov.lanvanix.mytransport.listitem;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.item.SubtitleItem;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import org.xmlpull.v1.XmlPullParser;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.ListViewResources.Styleable;

public class ShuttleBusShortestItem extends SubtitleItem {
    public int iconResId;


    public ShuttleBusShortestItem() {
    }


    /**
     * Items built with this constructor start with the inherited enabled flag cleared; the
     * no-argument constructor leaves it as the superclass set it.
     */
    public ShuttleBusShortestItem(String title, String subtitle, int iconResId) {
        super(title, subtitle);
        this.iconResId = iconResId;
        enabled = false;
    }


    @Override
    public void inflate(Resources resources,
			XmlPullParser parser, AttributeSet attrs) {
		super.inflate(resources, parser, attrs);

		TypedArray array = resources.obtainAttributes(attrs,
				Styleable.ThumbnailItem);
		// Keeps the current icon id (0 after the no-argument constructor) when attribute 0 is
		// absent.
		iconResId = array.getResourceId(0, iconResId);
		array.recycle();
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.mtc_shuttlebus_shortest, parent);
	}
}
