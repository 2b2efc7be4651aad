package sg.gov.lanvanix.mytransport.listitem;

import android.content.Context;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;

/**
 * One saved ERP gantry in MyConcierge: its name, the saved vehicle type and day type, and the
 * current rate as text. Shown by MyERPRateItemView.
 */
public class GantryListItem extends Item {
	private String name;
	private String vccType;
	private String dayType;
	private String rate;

	public GantryListItem(String name, String vccType, String dayType, String rate) {
		this.name = name;
		this.vccType = vccType;
		this.dayType = dayType;
		this.rate = rate;
	}

	public String getName() {
		return name;
	}

	public String getVccType() {
		return vccType;
	}

	public String getDayType() {
		return dayType;
	}

	public String getRate() {
		return rate;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.mtc_myerp_rate_item, parent);
	}
}
