/*
 * Adapts a list of Item objects to views and paints alternate rows with two selector drawables.
 * getView reuses a recycled view when one is given. Otherwise it asks the item for a new view and
 * calls prepareItemView on it once, then binds the item and stripes the root view.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.gditemview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.ItemAdapter;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import java.util.List;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.Utils;

public class StripedItemAdapter extends ItemAdapter {

	Context context;
	
	public StripedItemAdapter(Context context, List<Item> items) {
		super(context, items);
		this.context = context;
	}

	private void setStripedBackground(View layoutView, int position) {

		// Position 0 and the other even rows get list_selector_1, and odd rows get
		// list_selector_2.
		if (position % 2 == 0) {

			this.setViewBackground(layoutView, getContext().getResources().getDrawable(R.drawable.list_selector_1));
		}
		else {

			this.setViewBackground(layoutView, getContext().getResources().getDrawable(R.drawable.list_selector_2));

		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setViewBackground(View layoutView, Drawable drawable) {

		if (!Utils.hasJellyBean) {
			layoutView.setBackgroundDrawable(drawable);
		}
		else {
			layoutView.setBackground(drawable);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Item item = (Item) this.getItem(position);
		ItemView itemView = (ItemView) convertView;
		
		if (itemView == null) {
			
			itemView = item.newView(context, null);
			itemView.prepareItemView();
		}
		
		itemView.setObject(item);
		// The stripe is set after setObject on every call, because a recycled view still carries
		// the stripe of the row it showed before. convertView must be an ItemView for the cast
		// above to succeed.
		setStripedBackground((View) itemView, position);
		return (View) itemView;
	}

}
