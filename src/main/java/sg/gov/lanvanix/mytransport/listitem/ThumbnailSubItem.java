/*
 * A title/subtitle list item with an icon resource id and an optional tag, inflated from
 * mtc_thumbnail_sub_items. The three-argument constructor delegates to the four-argument one with
 * a null tag.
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

public class ThumbnailSubItem extends SubtitleItem {
    public int iconResId;
    public String tag;
    public ThumbnailSubItem() {
    }
    
    public ThumbnailSubItem(String title, String subtitle, int iconResId) {
        this(title, subtitle, iconResId, null);
    }

    /**
     * The shared constructor that both title-taking constructors end in.
     */
    public ThumbnailSubItem(String title, String subtitle, int iconResId, String tag) {
        super(title, subtitle);
        this.iconResId = iconResId;
        this.tag = tag;
    }
    
    @Override
    public void inflate(Resources resources,
			XmlPullParser parser, AttributeSet attrs) {
		super.inflate(resources, parser, attrs);

		TypedArray array = resources.obtainAttributes(attrs,
				Styleable.ThumbnailItem);
		// Attribute 0 falls back to the current icon id, but attribute 1 replaces the tag even
		// when absent, which sets it to null.
		iconResId = array.getResourceId(0, iconResId);
		tag = array.getString(1);
		array.recycle();
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.mtc_thumbnail_sub_items, parent);
	}
}
