/*
 * Renders a traffic camera entry as a list cell. prepareItemView looks up the title, subtitle,
 * time, thumbnail and container children once and builds bitmap decode options. setObject then
 * binds each TrafficCameraThumbnailItem into those children. prepareItemView must run before
 * setObject, since the view fields stay null until then. Styling is reapplied on every bind, so a
 * reused cell gets the same look whichever item it showed before.
 */
package sg.gov.lanvanix.mytransport.itemview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.listitem.TrafficCameraThumbnailItem;
import sg.gov.lanvanix.mytransport.util.ColorUtils;
import sg.gov.lanvanix.mytransport.util.mtcAsyncImageView;

public class mtcTrafficCameraThumbnailItemView extends RelativeLayout implements
        ItemView {

    private TextView titleView;
    private TextView subtitleView;
    private TextView timeView;

    private mtcAsyncImageView thumbnailView;
    private BitmapFactory.Options options;

    private RelativeLayout container;

    public mtcTrafficCameraThumbnailItemView(Context context) {
        this(context, null);
    }

    public mtcTrafficCameraThumbnailItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public mtcTrafficCameraThumbnailItemView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void prepareItemView() {
        titleView = (TextView) findViewById(R.id.gd_text);
        subtitleView = (TextView) findViewById(R.id.gd_subtitle);
        timeView = (TextView) findViewById(R.id.gd_time);
        thumbnailView = (mtcAsyncImageView) findViewById(R.id.gd_thumbnail);
        container = (RelativeLayout)findViewById(R.id.container);

        // With inScaled set, inDensity 240 and inTargetDensity 120 make decoded bitmaps half size:
        // a 320x240 image comes out at 160x120. This one Options object is reused for every item
        // the cell shows.
        options = new BitmapFactory.Options();
		options.inDither = true; 
		options.inScaled = true; 
		options.inDensity = 240;
		options.inTargetDensity = 120;      
    }

    @Override
    public void setObject(Item item) {

    	// Throws ClassCastException if the list hands this view any other Item type.
    	TrafficCameraThumbnailItem trafficCamerItem = (TrafficCameraThumbnailItem) item;
        
        titleView.setText(trafficCamerItem.text);
        
        // Height comes from the item on each bind and width wraps content, so rows can differ in
        // height.
        container.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT , trafficCamerItem.height));
        
        subtitleView.setText(trafficCamerItem.subtitle);
        timeView.setText(trafficCamerItem.time);
        
        thumbnailView.setOptions(options);
        thumbnailView.setDefaultImageResource(trafficCamerItem.iconResId);
        thumbnailView.setUrl(trafficCamerItem.imageUrl);
        
        // setPadding takes raw pixels, not dp, while setTextSize(18) is in scaled pixels, so the
        // title's text scales with the user's font setting but its padding does not.
        titleView.setPadding(7, 0, 0, 0);
        titleView.setTextColor(ColorUtils.parseHexColor("#1E3360"));
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.setTextSize(18);
        
        subtitleView.setPadding(7, 0, 0, 0);
        subtitleView.setTextColor(getResources().getColor(R.color.Fragment_ListView_Title));
        
        timeView.setPadding(0,0,7,0);
        timeView.setTextColor(getResources().getColor(R.color.Fragment_ListView_Title));
        
        thumbnailView.setPadding(0, 10, 0, 10);
        
    }
}
