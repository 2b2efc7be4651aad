/*
 * A text list item whose title, subtitle and link are public fields set by callers; its cell comes
 * from mtc_coe_text_item_view.
 */
package sg.gov.lanvanix.mytransport.listitem;

import android.content.Context;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.item.TextItem;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;

public class CoeTextItem extends TextItem {
    
    //state
    public String title;
    public String subtitle;
    public String link;
    public CoeTextItem() {
    }    
	

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.mtc_coe_text_item_view, parent);
	}
}
