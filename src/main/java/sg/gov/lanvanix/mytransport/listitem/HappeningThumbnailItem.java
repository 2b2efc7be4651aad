/*
 * A title/subtitle list item for happenings, carrying an icon, a label, three detail lines, colour
 * resource ids and a highlighted flag. Its cell is inflated from
 * mtc_happening_gd_thumbnail_item_view.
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

public class HappeningThumbnailItem extends SubtitleItem {
    public int iconResId;
    public String label;
    public String detailOne;
    public String detailTwo;
    public String detailThree;
    public int colorResId;
    public int textColorResId;
    public boolean highlighted;


    public HappeningThumbnailItem() {
    }


    /**
     * The parameter order differs from the field order: the three detail strings come before the
     * icon id. Items built here start with the inherited enabled flag cleared.
     */
    public HappeningThumbnailItem(String title, String subtitle, String detailOne, String detailTwo, String detailThree, int iconResId, String label, int colorResId, int textColorResId, boolean highlighted) {
        super(title, subtitle);
        this.iconResId = iconResId;
        this.label = label;
        this.colorResId = colorResId;
        this.textColorResId = textColorResId;
        this.detailOne = detailOne;
        this.detailTwo = detailTwo;
        this.detailThree = detailThree;
        enabled = false;
        this.highlighted = highlighted;
    }


    @Override
    public void inflate(Resources resources,
			XmlPullParser parser, AttributeSet attrs) {
		super.inflate(resources, parser, attrs);

		TypedArray array = resources.obtainAttributes(attrs,
				Styleable.ThumbnailItem);
		// XML fills only the icon, which keeps its current value if absent, and the label, which
		// becomes null if absent; details, colours and highlighted are left as they are.
		iconResId = array.getResourceId(0, iconResId);
		label = array.getString(1);
		array.recycle();
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.mtc_happening_gd_thumbnail_item_view, parent);
	}
}
