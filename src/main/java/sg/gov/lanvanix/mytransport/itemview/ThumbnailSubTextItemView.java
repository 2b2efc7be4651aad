/*
 * Binds a row with a main text, a subtitle and a thumbnail from a ThumbnailSubItem. The text and
 * subtitle are copied over; the thumbnail first gets the item's icon resource, and then the item's
 * tag is passed to setUrl. prepareItemView must run first, to look up the three child views.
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
import sg.gov.lanvanix.mytransport.listitem.ThumbnailSubItem;

public class ThumbnailSubTextItemView extends RelativeLayout implements ItemView {

    private TextView textView;
    private AsyncImageView thumbnailImage;
    private TextView subtitleView;

    public ThumbnailSubTextItemView(Context context) {
        this(context, null);
    }

    public ThumbnailSubTextItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbnailSubTextItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void prepareItemView() {
        textView = (TextView) findViewById(R.id.gd_text);
        thumbnailImage = (AsyncImageView) findViewById(R.id.gd_thumbnail);
        subtitleView = (TextView) findViewById(R.id.gd_subtitle);
    }

    @Override
    public void setObject(Item item) {
        ThumbnailSubItem thumbnailSubItem = (ThumbnailSubItem) item;
        textView.setText(thumbnailSubItem.text);
        subtitleView.setText(thumbnailSubItem.subtitle);
        // The icon resource is set before setUrl on each bind, so the view holds this item's icon
        // whatever the previous item showed.
        thumbnailImage.setImageResource(thumbnailSubItem.iconResId);
        thumbnailImage.setUrl(thumbnailSubItem.tag);
    }

}
