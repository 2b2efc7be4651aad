/*
 * Binds a taxi estimate row made of a title text and a circular indicator tinted with the item's
 * color. An empty estimate shows "NA" and hides the indicator. Otherwise the estimate text is
 * shown, and createIndicatorDrawable builds the indicator background from the item's color string.
 */
package sg.gov.lanvanix.mytransport.itemview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.listitem.TaxiEstimateItem;
import sg.gov.lanvanix.mytransport.util.ColorUtils;

public class TaxiEstimateView extends LinearLayout implements ItemView {
	private TextView titleView;
	private ImageView indicatorView;

	public TaxiEstimateView(Context context) {
		super(context);
	}

	public TaxiEstimateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads the circle drawable and applies a color filter. An empty color gives a transparent
	 * SRC_ATOP filter; any other value is parsed by ColorUtils.parseHexColor and applied with
	 * SRC_IN, so only the shape's opaque pixels take the color. color must not be null, since
	 * equals is called on it.
	 */
	public Drawable createIndicatorDrawable(String color) {
		Drawable drawable = getResources().getDrawable(R.drawable.circle_estimate_time_taxi_indicator);
		if (color.equals("")) {
			drawable.setColorFilter(getResources().getColor(android.R.color.transparent), PorterDuff.Mode.SRC_ATOP);
		} else {
			drawable.setColorFilter(ColorUtils.parseHexColor(color), PorterDuff.Mode.SRC_IN);
		}
		return drawable;
	}

	@Override
	public void prepareItemView() {
		titleView = (TextView) findViewById(R.id.taxiEstimateTxtTitle);
		indicatorView = (ImageView) findViewById(R.id.taxiEstimateLinearIndicator);
	}

	@Override
	public void setObject(Item item) {
		TaxiEstimateItem estimateItem = (TaxiEstimateItem) item;
		// getEstimate must not be null. The "NA" branch only hides the indicator and leaves its
		// background alone; the other branch replaces the background and makes the indicator
		// visible again.
		if (estimateItem.getEstimate().equals("")) {
			titleView.setText("NA");
			indicatorView.setVisibility(View.GONE);
		} else {
			titleView.setText(estimateItem.getEstimate());
			indicatorView.setBackground(createIndicatorDrawable(estimateItem.getColor()));
			indicatorView.setVisibility(View.VISIBLE);
		}
	}
}
