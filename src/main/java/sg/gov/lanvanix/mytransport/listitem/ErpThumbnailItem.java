/*
 * A subtext list item holding a title, subtitle, address, coordinate and label lists, and ERP rate
 * gantries, exposed only through getters. Its cell is inflated from mtc_erp_thumbnail_item_view.
 */
package sg.gov.lanvanix.mytransport.listitem;

import android.content.Context;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.item.SubtextItem;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.webservice.ErpRate;

public class ErpThumbnailItem extends SubtextItem {
    
    //state
	private String title;
	private String subtitle;
	private String address;
	/**
	 * The getters return the list and array objects themselves, so callers that modify them change
	 * this item's state.
	 */
	private List<Double> coordinates;
	private List<String> labels;
	private ErpRate[] gantries;

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getAddress() {
		return address;
	}

	public List<Double> getCoordinates() {
		return coordinates;
	}
	
	public List<String> getLabels() {
		return labels;
	}
	
	public ErpRate[] getGantries() {
		return gantries;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.mtc_erp_thumbnail_item_view, parent);
	}
}
