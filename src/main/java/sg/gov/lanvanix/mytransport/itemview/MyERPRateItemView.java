/*
 * Binds one ERP rate row by copying a GantryListItem's name, vcc type, rate and day type strings
 * into four TextViews. prepareItemView looks these views up once, and setObject must come after
 * it, otherwise the fields are still null.
 */
package sg.gov.lanvanix.mytransport.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.listitem.GantryListItem;

public class MyERPRateItemView extends LinearLayout implements ItemView {

	private TextView nameView;
	private TextView vccTypeView;
	private TextView rateView;
	private TextView dayTypeView;

	/**
	 * This constructor calls super directly instead of chaining to the two-argument form, so
	 * creating the view in code and inflating it from XML take separate paths.
	 */
	public MyERPRateItemView(Context context) {
		super(context);
	}

	public MyERPRateItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void prepareItemView() {
		this.nameView = ((TextView) this.findViewById(R.id.erp_name));
		this.vccTypeView = ((TextView) this.findViewById(R.id.erp_vccType));
		this.rateView = ((TextView) this.findViewById(R.id.erp_rate));
		this.dayTypeView = ((TextView) this.findViewById(R.id.erp_dayType));
	}

	@Override
	public void setObject(Item item) {
		// The cast throws ClassCastException if any other Item type is passed in.
		GantryListItem erpItem = (GantryListItem) item;
		this.nameView.setText(erpItem.getName());
		this.vccTypeView.setText(erpItem.getVccType());
		this.rateView.setText(erpItem.getRate());
		this.dayTypeView.setText(erpItem.getDayType());
	}
}
