/*
 * Binds an event row with a date text, a detail text, an image and an optional link. The image
 * takes the item's icon resource as its default and its label as the URL. The link appears only
 * when the item is highlighted and detailOne is not blank: detailOne is the link text, detailThree
 * an optional hex color, and detailTwo the address opened in a viewing activity on click.
 * prepareItemView saves the link's original colors, so that an item without its own color can
 * restore them on a view that is bound again.
 */
package sg.gov.lanvanix.mytransport.itemview;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.listitem.HappeningThumbnailItem;
import sg.gov.lanvanix.mytransport.util.ColorUtils;
import sg.gov.lanvanix.mytransport.util.StringUtils;
import sg.gov.lanvanix.mytransport.util.mtcAsyncImageView;

public class mtcHappeningThumbnailItemView extends RelativeLayout implements ItemView {

    private TextView dateView;
    private TextView detailView;
    private mtcAsyncImageView imageView;
    private TextView linkView;
    private ColorStateList defaultLinkColors;
    /**
     * The context passed to the constructor; the click listener uses it to start the viewing
     * activity.
     */
    private Context context;

    public mtcHappeningThumbnailItemView(Context context) {
        this(context, null);
    }

    public mtcHappeningThumbnailItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public mtcHappeningThumbnailItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context= context;
    }

    @Override
    public void prepareItemView() {
        dateView = (TextView) findViewById(R.id.happening_date);
        detailView = (TextView) findViewById(R.id.happening_detail);
        imageView = (mtcAsyncImageView) findViewById(R.id.happening_image);
        linkView = (TextView) findViewById(R.id.onecal_link);
        // Captured once, before any bind changes the color, so it holds the color list set in the
        // layout.
        defaultLinkColors = linkView.getTextColors();
    }

    @Override
    public void setObject(Item item) {
        final HappeningThumbnailItem happeningThumbnailItem = (HappeningThumbnailItem) item;
        dateView.setText(happeningThumbnailItem.text);
        detailView.setText(happeningThumbnailItem.subtitle);
        imageView.setDefaultImageResource(happeningThumbnailItem.iconResId);
        imageView.setUrl(happeningThumbnailItem.label);
        // Both conditions must hold; a highlighted item with a blank detailOne hides the link,
        // just as an unhighlighted item does.
        if (happeningThumbnailItem.highlighted && !StringUtils.isBlank(happeningThumbnailItem.detailOne)) {
            linkView.setVisibility(View.VISIBLE);
            linkView.setText(happeningThumbnailItem.detailOne);
            // Without this else branch, a color set for an earlier item would stay on the link of
            // a later item that has no detailThree.
            if (!StringUtils.isBlank(happeningThumbnailItem.detailThree)) {
                linkView.setTextColor(ColorUtils.parseHexColor(happeningThumbnailItem.detailThree));
            } else {
                linkView.setTextColor(defaultLinkColors);
            }

            // A new listener is set on each bind and replaces the previous one, so a click opens
            // the detailTwo of the item currently bound.
            linkView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Uri.parse does not validate its input, so a null or unusable detailTwo
                        // shows up as an exception from parse or startActivity, which the catch
                        // absorbs.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(happeningThumbnailItem.detailTwo));
                        context.startActivity(browserIntent);
                    } catch (Throwable t) {
                        // ignore failures to open the link
                    }
                }
            });
        } else {
            linkView.setVisibility(View.GONE);
        }
    }

}
