/*
 * Binds a row with a text, a subtitle and a thumbnail from a GdThumbnailItem. The texts are
 * copied, the item's icon resource becomes the thumbnail's default image, and the item's tag is
 * passed to setUrl. The thumbnail is an mtcAsyncImageView set through setDefaultImageResource,
 * unlike the similar rows that use AsyncImageView and setImageResource.
 */
package sg.gov.lanvanix.mytransport.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.listitem.GdThumbnailItem;
import sg.gov.lanvanix.mytransport.util.mtcAsyncImageView;

public class mtcThumbnailItemView extends RelativeLayout implements ItemView {

    private TextView textView;
    private TextView subtitleView;
    private mtcAsyncImageView thumbnailImage;

    public mtcThumbnailItemView(Context context) {
        this(context, null);
    }

    public mtcThumbnailItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public mtcThumbnailItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void prepareItemView() {
        textView = (TextView) findViewById(R.id.gd_text);
        subtitleView = (TextView) findViewById(R.id.gd_subtitle);
        thumbnailImage = (mtcAsyncImageView) findViewById(R.id.gd_thumbnail);
    }

    @Override
    public void setObject(Item item) {
        GdThumbnailItem gdthumbnailItem = (GdThumbnailItem) item;
        textView.setText(gdthumbnailItem.text);
        subtitleView.setText(gdthumbnailItem.subtitle);
        // The default image is set before the URL on each bind, so it is in place by the time
        // setUrl is called.
        thumbnailImage.setDefaultImageResource(gdthumbnailItem.iconResId);
        thumbnailImage.setUrl(gdthumbnailItem.tag);
    }

}
