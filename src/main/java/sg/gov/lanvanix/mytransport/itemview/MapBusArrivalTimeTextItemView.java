/*
 * Binds a single-arrival bus row for the map screen. prepareItemView caches the bus id text,
 * arrival time text and image, and setObject fills them from a BusArrivalTimeMapItem's title,
 * subtitle and selectable flag. It has the same shape as the two-arrival row, but with one arrival
 * only.
 */
package sg.gov.lanvanix.mytransport.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ncs.onemobi.listview.widget.AsyncImageView;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.listitem.BusArrivalTimeMapItem;

public class MapBusArrivalTimeTextItemView extends LinearLayout implements ItemView {

    private TextView busIdView;
    private TextView arrTimeView;
    private AsyncImageView accessibleImage;

    public MapBusArrivalTimeTextItemView(Context context) {
        this(context, null);
    }

    public MapBusArrivalTimeTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void prepareItemView() {
        busIdView = (TextView) findViewById(R.id.busArr_id);
        arrTimeView = (TextView) findViewById(R.id.bat_arrTime);
        accessibleImage = (AsyncImageView) findViewById(R.id.bat_buslsAccessable);
    }

    @Override
    public void setObject(Item item) {
        BusArrivalTimeMapItem busArrivalTimeItem = (BusArrivalTimeMapItem) item;
        busIdView.setText(busArrivalTimeItem.title);
        arrTimeView.setText(busArrivalTimeItem.subtitle);
        // selectable true picks normalIconRes and false picks selectedIconRes. Because a resource
        // is set in both branches, a view bound again never keeps the previous item's icon.
        if(busArrivalTimeItem.selectable){
            accessibleImage.setDefaultImageResource(busArrivalTimeItem.normalIconRes);
        }
        else{
            accessibleImage.setDefaultImageResource(busArrivalTimeItem.selectedIconRes);

        }

    }

}
