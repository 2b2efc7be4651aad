/*
 * Models one leg of a bus route for a list. It keeps the leg's sequence, service number, origin,
 * destination, duration text and the BusTransitDetails behind it, and newView inflates
 * sub_route_list to show it. Setters store values as given and getters return them unchanged, with
 * no validation.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.items;

import android.content.Context;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.item.TextItem;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.model.BusTransitDetails;

public class BusRouteItem extends TextItem {

	/**
	 * Holds the leg's order exactly as the caller sets it; this class neither numbers nor sorts
	 * legs, and it is 0 until set.
	 */
	private int sequence;
	private String serviceNo;
	private String origin;
	private String destination;
	private String duration;
	private BusTransitDetails details;

	public String getServiceNo() {
		return serviceNo;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}

	public void setDetails(BusTransitDetails details) {
		this.details = details;
	}

	public int getSequence() {
		return sequence;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getOrigin() {
		return origin;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getDestination() {
		return destination;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDuration() {
		return duration;
	}

	public BusTransitDetails getDetails() {
		return details;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		// The inflated layout's root view is what the list uses as this row's ItemView.
		return createCellFromXml(context, R.layout.sub_route_list, parent);
	}
}
