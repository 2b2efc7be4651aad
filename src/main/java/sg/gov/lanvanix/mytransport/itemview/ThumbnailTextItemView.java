/*
 * Binds a row of one text and one thumbnail from a ThumbnailTextItem. It matches the subtitle
 * variant, except that it has no subtitle and passes the item's label, not its tag, to setUrl. The
 * child views are looked up once in prepareItemView, which setObject depends on.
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
import sg.gov.lanvanix.mytransport.listitem.ThumbnailTextItem;

public class ThumbnailTextItemView extends RelativeLayout implements ItemView {

    private TextView textView;
    private AsyncImageView thumbnailImage;

    public ThumbnailTextItemView(Context context) {
        this(context, null);
    }

    public ThumbnailTextItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbnailTextItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void prepareItemView() {
        textView = (TextView) findViewById(R.id.gd_text);
        thumbnailImage = (AsyncImageView) findViewById(R.id.gd_thumbnail);
    }

    @Override
    public void setObject(Item item) {
        ThumbnailTextItem thumbnailItem = (ThumbnailTextItem) item;
        textView.setText(thumbnailItem.text);
        // The icon resource goes in before the label is handed to setUrl, so every bind starts
        // from this item's icon.
        thumbnailImage.setImageResource(thumbnailItem.iconResId);
        thumbnailImage.setUrl(thumbnailItem.label);
    }

}
