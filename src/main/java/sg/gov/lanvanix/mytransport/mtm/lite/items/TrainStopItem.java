/*
 * Models a list row wrapping an OpTrainStation with its selected flag and the click listener for
 * its row, inflated from sub_list_train_stop.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.item.TextItem;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.model.OpTrainStation;

public class TrainStopItem extends TextItem {

	private OpTrainStation station;
	private View.OnClickListener clickListener;
	private boolean selected;
	private int position;
	/**
	 * Static and never reset, so position is this item's rank among all TrainStopItems ever
	 * created; the fifth one built gets 5, whatever list it is in.
	 */
	private static int instanceCounter = 0;

	public TrainStopItem(OpTrainStation station, boolean selected, View.OnClickListener clickListener) {
		setStation(station);
		instanceCounter++;
		position = instanceCounter;
		setSelected(selected);
		this.clickListener = clickListener;
	}

	public OpTrainStation getStation() {
		return station;
	}

	public void setStation(OpTrainStation station) {
		this.station = station;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.sub_list_train_stop, parent);
	}
}
