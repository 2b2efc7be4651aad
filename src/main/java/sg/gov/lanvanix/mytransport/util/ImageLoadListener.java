package sg.gov.lanvanix.mytransport.util;

import com.ncs.onemobi.listview.widget.AsyncImageView;

/**
 * Told when an image view starts, finishes or fails loading its picture, on the main thread.
 */
public interface ImageLoadListener extends AsyncImageView.OnImageViewLoadListener {
}
