/*
 * Binds a bus arrival row that shows two arrivals side by side, each with a time text and an
 * image. prepareItemView caches the five child views, and setObject must run after it. setObject
 * fills the views from a BusArrivalTimeItem by reusing its generic fields: title becomes the bus
 * id, subtitle and imageUrl become the two time texts, and the highlighted and selectable flags
 * choose the icon for the first and second image.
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
import sg.gov.lanvanix.mytransport.listitem.BusArrivalTimeItem;

public class BusArrivalTimeTextItemView extends LinearLayout implements ItemView {

    private TextView busIdView;
    private TextView arrTimeView;
    private AsyncImageView busAccessibleImage;
    private TextView nextArrTimeView;
    private AsyncImageView nextBusAccessibleImage;

    public BusArrivalTimeTextItemView(Context context) {
        this(context, null);
    }

    public BusArrivalTimeTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void prepareItemView() {
        busIdView = (TextView) findViewById(R.id.busArr_id);
        arrTimeView = (TextView) findViewById(R.id.bat_arrTime);
        busAccessibleImage = (AsyncImageView) findViewById(R.id.bat_buslsAccessable);
        nextArrTimeView = (TextView) findViewById(R.id.bat_nextArrTime);
        nextBusAccessibleImage = (AsyncImageView) findViewById(R.id.bat_NextBuslsAccessable);
    }

    @Override
    public void setObject(Item item) {
        BusArrivalTimeItem busArrivalTimeItem = (BusArrivalTimeItem) item;
        busIdView.setText(busArrivalTimeItem.title);
        arrTimeView.setText(busArrivalTimeItem.subtitle);
        // When highlighted is true the first image gets normalIconRes, otherwise selectedIconRes.
        // Both branches set a resource, so a view bound again always shows the icon for its
        // current item.
        if(busArrivalTimeItem.highlighted){
            busAccessibleImage.setDefaultImageResource(busArrivalTimeItem.normalIconRes);
        }
        else{
            busAccessibleImage.setDefaultImageResource(busArrivalTimeItem.selectedIconRes);
        }

        // The second time text is taken from the item's imageUrl field.
        nextArrTimeView.setText(busArrivalTimeItem.imageUrl);
        // Same icon choice as for the first image, driven by selectable instead: true gives
        // normalIconRes and false gives selectedIconRes.
        if(busArrivalTimeItem.selectable){
            nextBusAccessibleImage.setDefaultImageResource(busArrivalTimeItem.normalIconRes);
        }
        else{
            nextBusAccessibleImage.setDefaultImageResource(busArrivalTimeItem.selectedIconRes);

        }

    }
}
