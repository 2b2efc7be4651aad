/*
 * Binds a camera image row. prepareItemView finds the image and time stamp views and sets a
 * loading image as the default, once. setObject passes the item's URL to the image view and shows
 * its time stamp through a formatted string resource.
 */
package sg.gov.lanvanix.mytransport.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.listitem.ImageItem;
import sg.gov.lanvanix.mytransport.util.mtcAsyncImageView;

public class TaxiCameraItemView extends LinearLayout implements ItemView {
	/**
	 * These fields are public, so code outside the class can also reach and change the child
	 * views.
	 */
	public mtcAsyncImageView cameraImage;
	public TextView timeStampView;

	public TaxiCameraItemView(Context context) {
		super(context);
	}

	public TaxiCameraItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TaxiCameraItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void prepareItemView() {
		cameraImage = (mtcAsyncImageView) findViewById(R.id.taxiItemViewCameraDetailsImg);
		cameraImage.setDefaultImageResource(R.drawable.loading2);
		timeStampView = (TextView) findViewById(R.id.taxiItemViewCameraDetailsTimeStamp);
	}

	@Override
	public void setObject(Item item) {
		ImageItem imageItem = (ImageItem) item;
		cameraImage.setUrl(imageItem.getUrl());
		// The time stamp is the format argument of R.string.taxi_image_estimated_time, so that
		// resource's pattern decides the final wording.
		timeStampView.setText(getContext().getString(R.string.taxi_image_estimated_time, imageItem.getTimeStamp()));
	}
}
