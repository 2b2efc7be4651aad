/*
 * Shows one saved favourite, either a bus stop or a train station, with its saved name, an address
 * line and a photo. setObject checks the bus data first and uses the train data only when no bus
 * is set. The photo comes from a stored file path, and the sample image is shown when the path is
 * empty or the file is absent. In expanded mode a checkbox lets the user mark the item, and its
 * state is written back through setVisible. prepareItemView must run first, and it also makes the
 * sample drawable the photo view's default.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.gditemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ncs.onemobi.listview.widget.AsyncImageView;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import java.io.File;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.bean.Buses;
import sg.gov.lanvanix.mytransport.mtm.lite.bean.Train;
import sg.gov.lanvanix.mytransport.mtm.lite.items.FavouriteItem;
import sg.gov.lanvanix.mytransport.mtm.lite.views.CustTextView;

public class FavouriteItemView extends LinearLayout implements ItemView {

	LinearLayout background;
	private CustTextView name;
	private CustTextView address;
	private AsyncImageView userImage;
	private ImageView sampleImage;
	private ImageView closeImage;
	private CheckBox checkBox;

	public FavouriteItemView(Context context) {
		super(context);
	}

	public FavouriteItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void prepareItemView() {

		background = (LinearLayout) findViewById(R.id.favSubLinearBackground);
		name = (CustTextView) findViewById(R.id.favSubTextName);
		address = (CustTextView) findViewById(R.id.favSubTextAddress);
		sampleImage = (ImageView) findViewById(R.id.sample_image);
		userImage = (AsyncImageView) findViewById(R.id.favSubImgUser);
		userImage.setDefaultImageResource(R.drawable.sample);
		closeImage = (ImageView) findViewById(R.id.favSubImgClose);
		checkBox = (CheckBox) findViewById(R.id.deletefavorite);
	}

	@Override
	public void setObject(final Item object) {

		final FavouriteItem favourite = (FavouriteItem) object;

		if (favourite.getBuses() != null) {

			Buses buses = favourite.getBuses();
			name.setText(buses.getPersonName());

			// With a stop id the address reads street, comma, id, for example "Main Rd, 12345".
			// With an empty id the address is the street alone.
			if (buses.getBus_stop_id().length() > 0) {

				address.setText(buses.getStreetname() + ", " + buses.getBus_stop_id());
			} else {
				address.setText(buses.getStreetname());
			}

			// If a path is set but the file is missing, the sample image is shown instead.
			if (!TextUtils.isEmpty(buses.getImagePath())) {

				File file = new File(buses.getImagePath());
				if (file.exists()) {

					userImage.setVisibility(View.VISIBLE);
					sampleImage.setVisibility(View.GONE);
					userImage.setFileLocation(buses.getImagePath());
				} else {
					userImage.setVisibility(View.GONE);
					sampleImage.setVisibility(View.VISIBLE);
				}
			} else {
				userImage.setVisibility(View.GONE);
				sampleImage.setVisibility(View.VISIBLE);
			}
		} else {

			if (favourite.getTrain() != null) {

				Train train = favourite.getTrain();
				name.setText(train.getPersonName());
				// Train addresses always add the comma and the station code, with no check for an
				// empty code.
				address.setText(train.getName() + ", " + train.getStation_code());

				if (!TextUtils.isEmpty(train.getImagePath())) {
					File file = new File(train.getImagePath());
					if (file.exists()) {

						userImage.setVisibility(View.VISIBLE);
						sampleImage.setVisibility(View.GONE);
						userImage.setFileLocation(train.getImagePath());
					} else {
						userImage.setVisibility(View.GONE);
						sampleImage.setVisibility(View.VISIBLE);
					}
				} else {
					userImage.setVisibility(View.GONE);
					sampleImage.setVisibility(View.VISIBLE);
				}
			}
		}

		// Expanded mode shows the delete checkbox. The listener is replaced on every bind, so only
		// the item bound last receives changes, and the box then shows that item's own mark.
		if (favourite.isExpanded()) {

			checkBox.setVisibility(View.VISIBLE);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Both branches copy isChecked into the item, so a tick marks it and an untick
					// clears it. An item with neither bus nor train data is left unchanged.
					if (favourite.getBuses() != null) {
						if (isChecked) {

							favourite.setVisible(true);

						} else {
							favourite.setVisible(false);
						}

					} else if (favourite.getTrain() != null) {

						if (isChecked) {

							favourite.setVisible(true);
						} else {
							favourite.setVisible(false);
						}
					}
				}
			});
			// The listener is set before the state, so if setChecked fires a change, this item's
			// listener runs and writes back the same value. In the other order, this item's mark
			// would be pushed into the item the view showed before.
			checkBox.setChecked(favourite.isVisible());
		} else {

			checkBox.setVisibility(View.GONE);

		}

	}
}
