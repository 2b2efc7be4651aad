/*
 * A title/subtitle list item for a traffic camera thumbnail, holding an icon, a tag, a placeholder
 * resource, an image URL, a height and a time string as public fields. Its cell is inflated from
 * mtc_traffic_camera_thumbnail_item_view.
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

public class TrafficCameraThumbnailItem extends SubtitleItem {
    public int iconResId;
    public String tag;
    /**
     * These fields are assigned directly by callers; inflate fills only iconResId and tag.
     */
    public int placeholderResId;
    public String imageUrl;
    public int height;
    public String time;

    @Override
    public void inflate(Resources resources,
			XmlPullParser parser, AttributeSet attrs) {
		super.inflate(resources, parser, attrs);

		TypedArray array = resources.obtainAttributes(attrs,
				Styleable.ThumbnailItem);
		// The icon falls back to its current value, while the tag becomes null when attribute 1 is
		// absent.
		iconResId = array.getResourceId(0, iconResId);
		tag = array.getString(1);
		array.recycle();
	}
	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.mtc_traffic_camera_thumbnail_item_view, parent);
	}
}
