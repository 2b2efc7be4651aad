/*
 * A text list item with an icon and a label, plus left and right icons used only in its extended
 * form. The extended flag is true only after the five-argument constructor. The cell is inflated
 * from mtc_thumbnail_textitem_view.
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

public class ThumbnailTextItem extends TextItem {
	
    public int iconResId;
    public String label;
    //state
    public boolean extended;
    public int leftIconRes;
    public int rightIconRes;
    public ThumbnailTextItem() {
    }
    
    public ThumbnailTextItem(String title, int iconResId) {
        this(title, iconResId, null);
        extended = false;
    }

    public ThumbnailTextItem(String title, int iconResId, String label) {
        super(title);
        this.iconResId = iconResId;
        this.label = label;
        
    }
    
    /**
     * Chains through the three-argument constructor, then adds the side icons and marks the item
     * extended.
     */
    public ThumbnailTextItem(String title, int iconResId, String label, int leftIconRes, int rightIconRes) {
    	this(title, iconResId, label);
    	this.leftIconRes = leftIconRes;
    	this.rightIconRes = rightIconRes;
    	extended = true;
    }
    
    @Override
    public void inflate(Resources resources,
			XmlPullParser parser, AttributeSet attrs) {
		super.inflate(resources, parser, attrs);

		TypedArray array = resources.obtainAttributes(attrs,
				Styleable.ThumbnailItem);
		// The icon keeps its current value if attribute 0 is absent; the label becomes null if
		// attribute 1 is absent.
		iconResId = array.getResourceId(0, iconResId);
		label = array.getString(1);
		array.recycle();
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.mtc_thumbnail_textitem_view, parent);
	}
}
