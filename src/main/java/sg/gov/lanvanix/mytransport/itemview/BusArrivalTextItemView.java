/*
 * Binds one bus arrival text row. prepareItemView looks up the three child TextViews once and
 * keeps them in fields, and setObject copies a BusArrivalTextItem's short name, street short name
 * and distance into them. setObject relies on prepareItemView having run first, because the fields
 * stay null until then.
 */
package sg.gov.lanvanix.mytransport.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.listitem.BusArrivalTextItem;

public class BusArrivalTextItemView extends LinearLayout implements ItemView{
    private TextView shortNameView;
    private TextView streetShortNameView;
    private TextView distanceView;

    public BusArrivalTextItemView(Context context) {
        this(context, null);
    }

    /**
     * Two-argument constructor used when the view is inflated from layout XML; the one-argument
     * form delegates here with null attributes.
     */
    public BusArrivalTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void prepareItemView() {
        shortNameView = (TextView) findViewById(R.id.busArr_shortName);
        streetShortNameView = (TextView) findViewById(R.id.busArr_streetShortName);
        distanceView = (TextView) findViewById(R.id.busArr_distance);
    }

    @Override
    public void setObject(Item item) {
        // The cast throws ClassCastException if any other Item type is passed in.
        BusArrivalTextItem busArrivalTextItem = (BusArrivalTextItem) item;
        shortNameView.setText(busArrivalTextItem.getShortName());
        streetShortNameView.setText(busArrivalTextItem.getStreetShortName());
        distanceView.setText(busArrivalTextItem.getDistance());
    }

}
