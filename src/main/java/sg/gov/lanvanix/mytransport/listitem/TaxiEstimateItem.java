/*
 * Holds an estimate text and a colour string, both final and set once. The constructor sets the
 * inherited enabled flag to false, and newView inflates the estimate row layout.
 */
package sg.gov.lanvanix.mytransport.listitem;

import android.content.Context;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;

/**
 * A stand's estimated waiting time with the colour of its indicator, shown by TaxiEstimateView.
 */
public class TaxiEstimateItem extends Item {

    private final String estimate;
    private final String color;

    public TaxiEstimateItem(String estimate, String color) {
        this.estimate = estimate;
        this.color = color;
        // This sets the inherited enabled flag to false for every estimate row.
        this.enabled = false;
    }

    public String getEstimate() {
        return estimate;
    }

    public String getColor() {
        return color;
    }

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        // Each call inflates a fresh estimate row from this layout.
        return createCellFromXml(context, R.layout.mtc_taxi_estimate_item_view, parent);
    }
}
