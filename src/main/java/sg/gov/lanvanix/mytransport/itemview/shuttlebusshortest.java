/*
 * Renders a ShuttleBusShortestItem as a list cell. prepareItemView caches the title, subtitle and
 * thumbnail children. setObject copies the item's text and subtitle into the text views and gives
 * the thumbnail the item's icon resource as its default image. No image URL is passed to the
 * thumbnail.
 */
package sg.gov.lanvanix.mytransport.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ncs.onemobi.listview.widget.AsyncImageView;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.listitem.ShuttleBusShortestItem;

public class shuttlebusshortest extends RelativeLayout implements
        ItemView {

    private TextView titleView;
    private TextView subtitleView;
    private AsyncImageView thumbnailView;

    public shuttlebusshortest(Context context) {
        this(context, null);
    }

    public shuttlebusshortest(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public shuttlebusshortest(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void prepareItemView() {
        titleView = (TextView) findViewById(R.id.gd_shuttlebus_text);
        subtitleView = (TextView) findViewById(R.id.gd_shuttlebus_thumbnail_subtitle);
        thumbnailView = (AsyncImageView) findViewById(R.id.gd_shuttlebus_thumbnail);
    }

    @Override
    public void setObject(Item item) {
    	// prepareItemView must have run first or the view fields are null, and any other Item type
    	// makes this cast throw ClassCastException.
    	ShuttleBusShortestItem busItem = (ShuttleBusShortestItem) item;
        
        titleView.setText(busItem.text);
        
        subtitleView.setText(busItem.subtitle);
        
        thumbnailView.setDefaultImageResource(busItem.iconResId);
        
        
    }
}
