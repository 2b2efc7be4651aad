/*
 * Binds a RouteMainItem to a summary row: a header, an upper-cased title, a subtitle, and an
 * indicator icon whose drawable resource comes straight from the item. Except in walk mode, the
 * end point and colour strings are split on slashes into coloured line-code badges. A title that
 * starts with the select keyword string is greyed out and loses its street view button. Otherwise
 * the button opens the street map through BusStopFragment or TrainListFragment, chosen by the same
 * walk-mode check. The row is striped by the parity of the travel minutes.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.gditemview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.mtm.lite.fragment.BusStopFragment;
import sg.gov.lanvanix.mytransport.mtm.lite.fragment.TrainListFragment;
import sg.gov.lanvanix.mytransport.mtm.lite.items.RouteMainItem;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.views.CustTextView;
import sg.gov.lanvanix.mytransport.util.ColorUtils;

public class MainPageView extends LinearLayout implements ItemView {

	/**
	 * Kept from the constructor for the getString lookup of the select keyword.
	 */
	Context context;
	private LinearLayout background;
	private CustTextView header;
	private CustTextView title;
	private CustTextView subTitle;
	private CustTextView titleCode;
	private ImageView indicator;
	private ImageView streetView;

	public MainPageView(Context context) {
		super(context);
		this.context = context;
	}

	public MainPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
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

		background = (LinearLayout) findViewById(R.id.slLinearBackground);
		header = (CustTextView) findViewById(R.id.slTextHeader);
		title = (CustTextView) findViewById(R.id.slTextTitle);
		subTitle = (CustTextView) findViewById(R.id.slTextSubTitle);
		titleCode = (CustTextView) findViewById(R.id.slTextTitleCode);
		indicator = (ImageView) findViewById(R.id.slImgBusTrainIndicator);
		streetView = (ImageView) findViewById(R.id.slImgStreetView);
	}

	/**
	 * Even minutes give list_selector_1 or clr_list_1, and odd minutes give the second pair; for
	 * example, 15 minutes takes list_selector_2 when isAccessible is true. setObject in this class
	 * always passes true.
	 */
	public void setBackground(boolean isAccessible, int minutes) {

		if (isAccessible) {
			if (minutes % 2 == 0) {
				this.setLayoutBackground(background, getContext().getResources().getDrawable(R.drawable.list_selector_1));
			} else {
				this.setLayoutBackground(background, getContext().getResources().getDrawable(R.drawable.list_selector_2));
			}
		} else {
			if (minutes % 2 == 0) {
				background.setBackgroundColor(getContext().getResources().getColor(R.color.clr_list_1));
			} else {
				background.setBackgroundColor(getContext().getResources().getColor(R.color.clr_list_2));
			}
		}
	}

	@Override
	public void setObject(Item object) {

		final RouteMainItem routeItem = (RouteMainItem) object;
		header.setText(routeItem.getRouteNo());
		// Locale.US keeps the upper-casing the same on every device, so locale rules such as the
		// Turkish dotted i do not change the title.
		title.setText(routeItem.getRouteName().toUpperCase(Locale.US));
		subTitle.setText(routeItem.getStartPoint());

		indicator.setImageResource(routeItem.getInterchanges());

		// getStops is compared to the walk-mode constant here and again in the click listener. The
		// same check therefore decides both the badge and which fragment opens the map.
		if (routeItem.getStops() == AppConstants.modeWalk) {
			this.titleCode.setVisibility(View.GONE);
		} else {
			this.titleCode.setVisibility(View.VISIBLE);
			StringTokenizer tokenLineCode = new StringTokenizer(routeItem.getEndPoint(), "/"); // Line Code
			StringTokenizer tokenLineColor = new StringTokenizer(routeItem.getColour(), "/"); // Line Color

			SpannableStringBuilder lineBuilder = new SpannableStringBuilder();

			// Codes and colours are paired by position: "A1/B2" with "#FF0000" gives " A1 " on red
			// and " B2 " on the fallback colour. Extra colours are ignored, and StringTokenizer
			// skips empty tokens, so "A1//B2" still makes two badges. The padding spaces widen
			// each coloured block.
			while (tokenLineCode.hasMoreElements()) {

				String line = " " + tokenLineCode.nextToken() + " ";
				Spannable spanLine = new SpannableString(line);

				try {
					spanLine.setSpan(new BackgroundColorSpan(ColorUtils.parseHexColor(tokenLineColor.nextToken())), 0, line.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (NoSuchElementException e) {
					// fewer colours than codes: fall back to gray
					spanLine.setSpan(new BackgroundColorSpan(ColorUtils.parseHexColor("#999999")), 0, line.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				lineBuilder.append(spanLine);
			}
			this.titleCode.setText(lineBuilder);
		}

		if (routeItem.getRouteName().startsWith(context.getString(R.string.str_main_selectkeyword))) {
			// INVISIBLE rather than GONE keeps the button's space, so the row layout does not
			// shift.
			streetView.setVisibility(View.INVISIBLE);
			title.setTextColor(getResources().getColor(R.color.clr_text_gray_disable));
		} else {
			streetView.setVisibility(View.VISIBLE);
			title.setTextColor(getResources().getColor(R.color.clr_text_gray));
		}

		streetView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (routeItem.getStops() == AppConstants.modeWalk) {
					// In both modes, the item's travel minutes value is what openStreetMap
					// receives.
					BusStopFragment.openStreetMap(routeItem.getTravelMinutes());
				} else {
					TrainListFragment.openStreetMap(routeItem.getTravelMinutes());
				}
			}
		});

		this.setBackground(true, routeItem.getTravelMinutes());
	}
}
