/*
 * A plain text list item that also carries a text colour string and a text size, with its cell
 * inflated from mtc_adhoc_item_view.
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

public class AdhocItem extends TextItem {

    /**
     * Colour as a hex string; black until setTextColor is called.
     */
    protected String textColor = "#000000";
	/**
	 * Zero until setTextSize is called; this class has no getter for it.
	 */
	protected int textSize = 0;
	
	
    public AdhocItem() {
    }


    public AdhocItem(String title) {
        super(title);
    }


    public String getTextColor() {
        return textColor;
    }


    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }


    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
    
    /**
     * The ThumbnailItem attributes are obtained and recycled without being read, so only the
     * superclass parsing affects the item.
     */
    @Override
    public void inflate(Resources resources,
    		XmlPullParser parser, AttributeSet attrs) {
    	super.inflate(resources, parser, attrs);

    	TypedArray array = resources.obtainAttributes(attrs,
    			Styleable.ThumbnailItem);
    	array.recycle();
    }
    
    

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.mtc_adhoc_item_view, parent);
	}
}
