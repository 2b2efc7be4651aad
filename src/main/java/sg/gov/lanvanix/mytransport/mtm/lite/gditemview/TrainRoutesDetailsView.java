/*
 * Binds one step of a train route to a row that has a boarding section and an alighting section. A
 * line name of walk, in any case, marks a walking step: the alighting section is hidden, and the
 * board subtext shows an estimated walking time from the device's last known location to the
 * item's coordinates. Any other step shows the platform badge, direction, stop count and end
 * station. Tapping its alighting section shows route details for the item's interchanges value.
 * Both kinds end by setting the start station header and the line code colour, and prepareItemView
 * must run before setObject.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.gditemview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.location.Criteria;
import android.location.Location;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;
import com.ncs.onemobi.locationservice.PlatformSpecificImplementationFactory;

import java.util.Locale;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.fragment.TrainRouteFragment;
import sg.gov.lanvanix.mytransport.mtm.lite.items.RouteTrainItem;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;
import sg.gov.lanvanix.mytransport.mtm.lite.views.CustTextView;
import sg.gov.lanvanix.mytransport.util.ColorUtils;

public class TrainRoutesDetailsView extends LinearLayout implements ItemView {

	Context context;
	private LinearLayout boardView;
	private LinearLayout alightView;
	private LinearLayout colorIndicator;
	private CustTextView headerBoard;
	private CustTextView headerBoardSubText;
	private ImageView boardIndicator;
	private CustTextView lineNo;
	private CustTextView towards;
	private ImageView boardArrow;
	private CustTextView alightSubText;
	private ImageView alightIndicator;
	private CustTextView lineCode;
	private CustTextView endStation;
	private CustTextView walkLineNo;
	
	/**
	 * Rebuilt on each walking bind to ask the location finder for a fine-accuracy fix.
	 */
	private Criteria criteria;

	public TrainRoutesDetailsView(Context context) {
		super(context);
		this.context = context;
	}

	public TrainRoutesDetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void prepareItemView() {

		headerBoard = (CustTextView) findViewById(R.id.srtTextHeaderBoard);
		headerBoardSubText = (CustTextView) findViewById(R.id.srtTextHeaderBoardSubText);
		boardIndicator = (ImageView) findViewById(R.id.srtImgBoardIndicator);
		lineNo = (CustTextView) findViewById(R.id.srtTextLineNo);
		walkLineNo = (CustTextView) findViewById(R.id.walkTextLineNo);
		towards = (CustTextView) findViewById(R.id.srtTextTowards);
		boardView = (LinearLayout) findViewById(R.id.srtLinearBoardView);
		boardArrow = (ImageView) findViewById(R.id.srtImgBoardArrow);

		alightView = (LinearLayout) findViewById(R.id.srtLinearAlightView);
		alightSubText = (CustTextView) findViewById(R.id.srtTextHeaderAlightSubText);
		alightIndicator = (ImageView) findViewById(R.id.srtImgAlightIndicator);
		lineCode = (CustTextView) findViewById(R.id.srtTextLineCode);
		endStation = (CustTextView) findViewById(R.id.srtTextEndStation);
		colorIndicator = (LinearLayout) findViewById(R.id.srtLinearColorIndicator);

	}

	/**
	 * Only true applies the transparent selector; false leaves the view's background as it was.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setBackground(boolean isAccessible, LinearLayout view) {
		if (isAccessible) {
			if (!Utils.hasJellyBean) {

				view.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.list_transparent_selector));
			} else {
				view.setBackground(getContext().getResources().getDrawable(R.drawable.list_transparent_selector));
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void setObject(Item object) {

		final RouteTrainItem trainItem = (RouteTrainItem) object;

		if (trainItem.getLineName().equalsIgnoreCase("walk")) { // Walking Case

			criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			Location lastKnownLocation = PlatformSpecificImplementationFactory.getLastLocationFinder(
					getContext()).getLastBestLocation(criteria);

			if (lastKnownLocation != null) {
				String distanceString = Utils.formatDistance(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(),
						trainItem.getLatitude(), trainItem.getLongitude());

				// parseInt needs the formatted distance to be a plain integer count of metres.
				// Integer division then gives whole minutes: 1000 m gives 14, and anything under
				// 67 m gives 0.
				int meters = Integer.parseInt(distanceString);
				// approximate walking time in minutes
				int min = meters / 67;
				headerBoardSubText.setText(min + " " + context.getString(R.string.str_min_towards));
				boardArrow.setVisibility(View.VISIBLE);
				setBackground(true, boardView);

			} else {

				// Without a location fix, no time is shown and the arrow is hidden.
				headerBoardSubText.setText("TOWARDS");
				boardArrow.setVisibility(View.INVISIBLE);
			}

			alightView.setVisibility(View.GONE);
			boardIndicator.setImageResource(R.drawable.ic_walk_2);
			// In the walking layout, the end station value goes into the walk badge and the line
			// code value into the towards text, and the badge is filled with the item's colour.
			walkLineNo.setText(trainItem.getEndStation() + "");
			towards.setText(trainItem.getLineCode());
			colorIndicator.setBackgroundColor(getContext().getResources().getColor(R.color.clr_walking));
			walkLineNo.setBackgroundColor(ColorUtils.parseHexColor(trainItem.getColour()));
			// Both badges are toggled on every bind because a recycled row may last have shown the
			// other kind of step.
			lineNo.setVisibility(GONE);
			walkLineNo.setVisibility(VISIBLE);

		} else { // other than Walking Case (Actual Train)

			boardArrow.setVisibility(View.INVISIBLE);
			headerBoardSubText.setText("TRAIN TOWARDS");
			alightView.setVisibility(View.VISIBLE);
			alightView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					TrainRouteFragment.showRouteDetails(trainItem.getInterchanges());
				}
			});
			boardIndicator.setImageResource(R.drawable.ic_board_train);
			lineNo.setText(trainItem.getPlatform() + "");
			towards.setText(trainItem.getDescription()); // Train traveling Towards Station Name
			// For example, 5 stops gives "AFTER 5 STOPS AT".
			alightSubText.setText("AFTER " + trainItem.getStops() + " STOPS AT");
			alightIndicator.setImageResource(R.drawable.ic_alight_train);
			lineCode.setText(trainItem.getEndStation() + "");
			endStation.setText(trainItem.getLineCode()); // End Station Name
			colorIndicator.setBackgroundColor(ColorUtils.parseHexColor(trainItem.getColour()));
			// A fresh GradientDrawable on each bind lets each row carry its own line colour
			// without sharing a drawable, and the large corner radius rounds the platform badge.
			GradientDrawable shape = new GradientDrawable();
			shape.setCornerRadius(220);
			shape.setColor(ColorUtils.parseHexColor(trainItem.getColour()));

			// This is the same API switch as in setBackground: setBackgroundDrawable when
			// Utils.hasJellyBean is false, and setBackground otherwise.
			if (!Utils.hasJellyBean) {

				lineNo.setBackgroundDrawable(shape);
			} else {
				lineNo.setBackground(shape);
			}
			lineNo.setVisibility(VISIBLE);
			walkLineNo.setVisibility(GONE);

			setBackground(true, alightView);
		}

		headerBoard.setText(trainItem.getStartStation().toUpperCase(Locale.US)); // Start Station Name
		// lineCode is coloured in both cases, even though in the walking case it sits inside the
		// hidden alight section.
		lineCode.setBackgroundColor(ColorUtils.parseHexColor(trainItem.getColour()));
	}
}
