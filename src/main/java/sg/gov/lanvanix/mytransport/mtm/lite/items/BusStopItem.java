/*
 * Models a list row wrapping a RegularBusStop, with seen and selected flags and the click listener
 * for its row, inflated from sub_list_bus_stop.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.item.TextItem;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.model.RegularBusStop;

public class BusStopItem extends TextItem {

	private RegularBusStop busStop;
	private View.OnClickListener clickListener;
	private boolean selected;
	private int position;
	/**
	 * Shared by every instance and never reset, so position counts all BusStopItems built since
	 * the class loaded; the third one created gets 3, even in a new list.
	 */
	private static int instanceCounter = 0;
	private boolean highlighted;

	public BusStopItem(RegularBusStop busStop, boolean itemSeen,
			View.OnClickListener clickListener, boolean selected) {
		setBusStop(busStop);
		instanceCounter++;
		position = instanceCounter;
		// The itemSeen argument is stored under the name highlighted.
		this.highlighted = itemSeen;
		setSelected(selected);
		this.clickListener = clickListener;
	}

	public RegularBusStop getBusStop() {
		return busStop;
	}

	public void setBusStop(RegularBusStop busStop) {
		this.busStop = busStop;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.sub_list_bus_stop, parent);
	}
}
