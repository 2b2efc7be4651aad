/*
 * Holds a picture URL and its time, both final and set once. The constructor sets the inherited
 * enabled flag to false, and newView inflates the camera row layout.
 */
package sg.gov.lanvanix.mytransport.listitem;

import android.content.Context;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;

/**
 * A camera image row: the image's URL and the time it was taken, shown by TaxiCameraItemView.
 */
public class ImageItem extends Item {

    private final String url;
    private final String timeStamp;

    public ImageItem(String url, String timeStamp) {
        this.url = url;
        this.timeStamp = timeStamp;
        // This sets the inherited enabled flag to false for every image row.
        this.enabled = false;
    }

    public String getUrl() {
        return url;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        // Each call inflates a fresh camera row from this layout.
        return createCellFromXml(context, R.layout.mtc_taxi_camera_item_view, parent);
    }
}
