/*
 * Fills a bus stop row from a BusStopItem. The title joins the stop's street name and description,
 * the subtitle shows the stop id, and the add-favourite icon is wired to the click listener that
 * the item carries. prepareItemView must run before setObject so that the child views are found.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.gditemview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.items.BusStopItem;
import sg.gov.lanvanix.mytransport.mtm.lite.model.RegularBusStop;
import sg.gov.lanvanix.mytransport.mtm.lite.views.CustTextView;

public class BusStopItemView extends LinearLayout implements ItemView {

	LinearLayout background;
	private CustTextView title;
	private CustTextView subTitle;
	private ImageView addFavImage;
	
	public BusStopItemView(Context context) {
		super(context);
	}

	public BusStopItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void prepareItemView() {

		background = (LinearLayout) findViewById(R.id.slLinearBackground);
		title = (CustTextView) findViewById(R.id.slTextTitle);
		subTitle = (CustTextView) findViewById(R.id.slTextSubTitle);
		addFavImage = (ImageView) findViewById(R.id.slImageAddFav);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void setObject(Item object) {
		
		BusStopItem busStopItem = (BusStopItem) object;
		
		RegularBusStop busStop = busStopItem.getBusStop();
		
		String streetName = busStop.getStreetName();
		String roadName = busStop.getDescription();
		String roadDescription;
		// The comma is added only when the description has non-blank text, so "Main Rd" and "Opp
		// Park" give "Main Rd, Opp Park". A description of two spaces is appended as it is, with
		// no comma.
		if (roadName.trim().length() > 0) {
			roadDescription = ", " + busStop.getDescription();
		} else {
			roadDescription = roadName;
		}
		
		title.setText(streetName +  roadDescription);
		// Concatenating with the empty string turns the id into a String, whatever its type,
		// before it reaches setText.
		subTitle.setText("" + busStop.getBusStopId());
		addFavImage.setVisibility(View.VISIBLE);
		addFavImage.setOnClickListener(busStopItem.getClickListener());
	}

}
