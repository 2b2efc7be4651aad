/*
 * Models a favourites row holding either a Buses or a Train entry, chosen by which constructor is
 * used. Its expanded and visible flags both start false, and it gets a creation-order position.
 * newView inflates sub_list_favourite.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.items;

import android.content.Context;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.item.TextItem;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.bean.Buses;
import sg.gov.lanvanix.mytransport.mtm.lite.bean.Train;

public class FavouriteItem extends TextItem {

	private Buses buses;
	private Train train;
	private boolean expanded;
	private boolean visible;
	private int position;
	
	/**
	 * Counts every FavouriteItem ever built, bus or train alike, and is never reset, so positions
	 * keep rising across lists: the first item gets 1, the next 2.
	 */
	private static int instanceCounter = 0;
	
	public FavouriteItem(Buses buses) {
		// Only one of buses and train is set here and the other stays null, so readers must check
		// which one is present.
		setBuses(buses);
		setExpanded(false);
		setVisible(false);
		instanceCounter++;
		setPosition(instanceCounter);
	}
	
	public FavouriteItem(Train train) {
		setTrain(train);
		setExpanded(false);
		setVisible(false);
		instanceCounter++;
		setPosition(instanceCounter);
	}
	
	public Buses getBuses() {
		return buses;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setBuses(Buses buses) {
		this.buses = buses;
	}
	
	public void setTrain(Train train) {
		this.train = train;
	}
	
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public Train getTrain() {
		return train;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * @return the expanded
	 */
	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible;
	}
	
	@Override 
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.sub_list_favourite, parent);
	}
}
