/*
 * Shows a train station row: the station name as the title, the station's line codes as coloured
 * badges, and an add-favourite icon wired to the item's click listener. The codes and colours
 * arrive as slash-separated strings and are paired by position. prepareItemView must run before
 * setObject.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.gditemview;

import android.annotation.SuppressLint;
import android.content.Context;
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

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.items.TrainStopItem;
import sg.gov.lanvanix.mytransport.mtm.lite.model.OpTrainStation;
import sg.gov.lanvanix.mytransport.mtm.lite.views.CustTextView;
import sg.gov.lanvanix.mytransport.util.ColorUtils;

public class TrainStopItemView extends LinearLayout implements ItemView {

	LinearLayout background;
	private CustTextView title;
	private CustTextView subTitleCode;
	private ImageView addFavImage;

	public TrainStopItemView(Context context) {
		super(context);
	}

	public TrainStopItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void prepareItemView() {

		background = (LinearLayout) findViewById(R.id.slLinearBackground);
		title = (CustTextView) findViewById(R.id.slTextTitle);
		subTitleCode = (CustTextView) findViewById(R.id.slTextSubTitleCode);
		addFavImage = (ImageView) findViewById(R.id.slImageAddFav);
	}

	@SuppressLint("NewApi")
	@Override
	public void setObject(Item object) {

		final TrainStopItem trainStopItem = (TrainStopItem) object;

		// A null item leaves the row untouched, including the favourite icon and its listener.
		if (trainStopItem != null) {

			final OpTrainStation station = trainStopItem.getStation();
			title.setText(station.getName());
			String lineCode = station.getTrainStationCode();
			String lineColor = station.getTrainStationColor();
			// Tokens pair in order, so code "X1/Y2" with colour "#00FF00/#0000FF" gives " X1 " on
			// the first colour and " Y2 " on the second. Empty tokens are skipped, and colours
			// beyond the number of codes are never read.
			StringTokenizer tokenLineCode = new StringTokenizer(lineCode, "/"); // Line Code
			StringTokenizer tokenLineColor = new StringTokenizer(lineColor, "/"); // Line Color

			SpannableStringBuilder lineBuilder = new SpannableStringBuilder();

			while (tokenLineCode.hasMoreElements()) {

				// The added spaces pad each background block so that neighbouring badges do not
				// touch.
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
			subTitleCode.setText(lineBuilder);
			addFavImage.setVisibility(View.VISIBLE);
			// The listener comes from the item, so the action taken on a tap is decided wherever
			// the item was built.
			addFavImage.setOnClickListener(trainStopItem.getClickListener());
		}
	}
}
