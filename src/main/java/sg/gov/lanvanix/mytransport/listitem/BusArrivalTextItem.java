/*
 * Holds three display strings that are fixed when the item is built. The list calls newView to get
 * a row, and the getters give the row its text. Unlike ImageItem and TaxiEstimateItem, it leaves
 * the inherited enabled flag as Item sets it.
 */
package sg.gov.lanvanix.mytransport.listitem;

import android.content.Context;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;

/**
 * Text row of a bus stop: its short name, street name and distance, shown by
 * itemview.BusArrivalTextItemView.
 */
public class BusArrivalTextItem extends Item {

    private String shortName;
    private String streetShortName;
    private String distance;

    public BusArrivalTextItem(String shortName, String streetShortName, String distance) {
        this.shortName = shortName;
        this.streetShortName = streetShortName;
        this.distance = distance;
    }

    public String getShortName() {
        return shortName;
    }

    public String getStreetShortName() {
        return streetShortName;
    }

    public String getDistance() {
        return distance;
    }

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        // Each call inflates a fresh row from this layout. Filling it in is left to the row view.
        return createCellFromXml(context, R.layout.bus_arrival_text_item_view, parent);
    }
}
