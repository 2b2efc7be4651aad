/*
 * Binds one leg of a journey to a list row and treats walking legs differently from transit legs.
 * prepareItemView must run once first to look up the child views, which setObject then fills on
 * every bind. setBackground stripes the row by the item's sequence: transit legs get a selector
 * drawable and walking legs a flat colour. Transit legs take their badge text and icon from
 * BusTransitDetails, with buses in a fixed blue and other vehicles in the colour parsed from the
 * details.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.gditemview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.items.BusRouteItem;
import sg.gov.lanvanix.mytransport.mtm.lite.model.BusTransitDetails;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.views.CustTextView;
import sg.gov.lanvanix.mytransport.util.ColorUtils;

public class BusRouteDetailsView extends LinearLayout implements ItemView {

	private LinearLayout background;
	private LinearLayout indicator;
	private CustTextView serviceNumber;
	private CustTextView place;
	private CustTextView tinyText;
	private ImageView serviceImage;
	private ImageView arrowIndicator;

	public BusRouteDetailsView(Context context) {
		super(context);
	}

	public BusRouteDetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setLayoutBackground(LinearLayout layout, Drawable drawable) {

		if (!Utils.hasJellyBean) {
			layout.setBackgroundDrawable(drawable);
		} else {
			layout.setBackground(drawable);
		}
	}

	@Override
	public void prepareItemView() {

		background = (LinearLayout) findViewById(R.id.srLinearBackground);
		serviceNumber = (CustTextView) findViewById(R.id.srTextServiceNumber);
		place = (CustTextView) findViewById(R.id.srTextPlace);
		tinyText = (CustTextView) findViewById(R.id.srTextTinyText);
		serviceImage = (ImageView) findViewById(R.id.srImgService);
		arrowIndicator = (ImageView) findViewById(R.id.srImgArrowIndicator);
		indicator = (LinearLayout) findViewById(R.id.srLinearIndicator);
	}

	/**
	 * The parity of pos picks the stripe: sequence 4 gives list_selector_1 or clr_list_1, and
	 * sequence 3 gives the second pair. A negative odd pos yields -1 from %, so it also takes the
	 * second pair. When isAccessible is true a drawable is set; when it is false only a plain
	 * colour is set.
	 */
	public void setBackground(boolean isAccessible, int pos) {

		if (isAccessible) {
			if (pos % 2 == 0) {
				this.setLayoutBackground(background, getContext().getResources().getDrawable(R.drawable.list_selector_1));
			} else {
				this.setLayoutBackground(background, getContext().getResources().getDrawable(R.drawable.list_selector_2));
			}
		} else {
			if (pos % 2 == 0) {
				background.setBackgroundColor(getContext().getResources().getColor(R.color.clr_list_1));
			} else {
				background.setBackgroundColor(getContext().getResources().getColor(R.color.clr_list_2));
			}
		}
	}

	@Override
	public void setObject(Item object) {

		final BusRouteItem busRouteItem = (BusRouteItem) object;
		place.setText(busRouteItem.getDuration());
		tinyText.setText(busRouteItem.getDestination() + " | " + busRouteItem.getOrigin());

		// The service number is compared to WALKING without regard to case, so both walking and
		// Walking take this branch.
		if (busRouteItem.getServiceNo().equalsIgnoreCase("WALKING")) {
			serviceImage.setImageResource(R.drawable.ic_walk);
			// Visibility is set on every bind because a recycled row may last have shown the other
			// kind of leg, and the transit branch sets serviceNumber back to VISIBLE.
			serviceNumber.setVisibility(View.GONE);
			arrowIndicator.setVisibility(View.INVISIBLE);
			
			indicator.setBackgroundColor(getContext().getResources().getColor(R.color.clr_walking));
			setBackground(false, busRouteItem.getSequence());

		} else {
			setBackground(true, busRouteItem.getSequence());
			arrowIndicator.setVisibility(View.INVISIBLE);
			BusTransitDetails busTransitDetails = busRouteItem.getDetails();
			serviceNumber.setVisibility(View.VISIBLE);
			
			// When the short name is null, the service number text is cleared.
			if (busTransitDetails.getShortName() != null) {

				serviceNumber.setText(busTransitDetails.getShortName());
			} else {
				serviceNumber.setText("");
			}

			// Only a vehicle type of Bus, in any case, gets the fixed blue and the bus icon. Every
			// other type uses the hex colour from the details and the MRT icon.
			if (busTransitDetails.getVehicleType().equalsIgnoreCase("Bus")) {

				indicator.setBackgroundColor(getContext().getResources().getColor(R.color.clr_title_blue_bg));
				serviceImage.setImageResource(R.drawable.ic_bus);

			} else {
				indicator.setBackgroundColor(ColorUtils.parseHexColor(busTransitDetails.getColor()));
				serviceImage.setImageResource(R.drawable.ic_mrt);
			}
		}
	}
}
