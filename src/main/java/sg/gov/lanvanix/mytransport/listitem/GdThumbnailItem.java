/*
 * A title/subtitle list item carrying an icon, a tag, and background and text colour resource ids.
 * It is filled by the full constructor or partly from XML attributes, and its cell is inflated
 * from mtc_gd_thumbnail_item_view.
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

public class GdThumbnailItem extends SubtitleItem {
    public int iconResId;
    public String tag;
    public int colorResId;
    public int textColorResId;
    /**
     * Leaves every id at 0 and the tag null until assigned or filled by inflate.
     */
    public GdThumbnailItem() {
    }
    
    public GdThumbnailItem(String title, String subtitle, int iconResId, String tag, int colorResId, int textColorResId) {
        super(title, subtitle);
        this.iconResId = iconResId;
        this.tag = tag;
        this.colorResId = colorResId;
        this.textColorResId = textColorResId;
    }
    
    @Override
    public void inflate(Resources resources,
			XmlPullParser parser, AttributeSet attrs) {
		super.inflate(resources, parser, attrs);

		TypedArray array = resources.obtainAttributes(attrs,
				Styleable.ThumbnailItem);
		// The icon keeps its current value if attribute 0 is absent, but the tag becomes null if
		// attribute 1 is absent; colour ids are never read from XML.
		iconResId = array.getResourceId(0, iconResId);
		tag = array.getString(1);
		array.recycle();
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.mtc_gd_thumbnail_item_view, parent);
	}
}
