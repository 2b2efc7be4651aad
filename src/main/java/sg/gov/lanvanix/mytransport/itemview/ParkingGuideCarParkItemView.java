/*
 * Binds a car park row: the name, the count of available lots, an optional distance, and payment
 * images chosen from the car park's CEPAS flag and source. prepareItemView records the name view's
 * text gravity and padding as set in XML. When there is no distance, setObject centres the name
 * and applies fixed padding; when a distance exists, it puts the recorded values back, so a view
 * bound again returns to its XML layout. Every branch sets each visibility it depends on, so no
 * earlier item's state carries over.
 */
package sg.gov.lanvanix.mytransport.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ncs.onemobi.listview.widget.AsyncImageView;
import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.listitem.CarParkItem;
import sg.gov.lanvanix.mytransport.util.TransportUtils;

public class ParkingGuideCarParkItemView extends RelativeLayout implements ItemView {

    private TextView nameView;
    private TextView lotsView;
    private TextView distanceView;
    private AsyncImageView cepasImage;
    private AsyncImageView moneyImage;
    private int nameGravity;
    /**
     * Stored in left, top, right, bottom order, which matches the argument order of setPadding
     * when the values are restored.
     */
    private int[] namePadding;

    public ParkingGuideCarParkItemView(Context context) {
        this(context, null);
    }

    public ParkingGuideCarParkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void prepareItemView() {
        nameView = (TextView) findViewById(R.id.car_parking);
        nameGravity = nameView.getGravity();
        namePadding = new int[] { nameView.getPaddingLeft(), nameView.getPaddingTop(),
                nameView.getPaddingRight(), nameView.getPaddingBottom() };
        lotsView = (TextView) findViewById(R.id.car_parking_lot);
        distanceView = (TextView) findViewById(R.id.car_parking_distance);
        cepasImage = (AsyncImageView) findViewById(R.id.cepas);
        moneyImage = (AsyncImageView) findViewById(R.id.money);
    }

    @Override
    public void setObject(Item item) {
    	CarParkItem carParkItem = (CarParkItem) item;
    	nameView.setText(carParkItem.getCarPark().getName());

		// The check uses intValue, so a null distance, or any value that truncates to 0, takes the
		// no-distance branch.
		if (carParkItem.getCarPark().getDistance() != null && carParkItem.getCarPark().getDistance().intValue() != 0) {
			// The distance is passed to TransportUtils.formatDistance in its toString form, and
			// the result is wrapped in parentheses.
			distanceView.setText("(" + TransportUtils.formatDistance(carParkItem.getCarPark().getDistance().toString()) +")");
			distanceView.setVisibility(View.VISIBLE);
			nameView.setGravity(nameGravity);
			nameView.setPadding(namePadding[0], namePadding[1], namePadding[2], namePadding[3]);
		} else {
			distanceView.setVisibility(View.GONE);
			nameView.setGravity(Gravity.CENTER);
            nameView.setPadding(7, 10, 0, 0);
		}

    	// getAvailableSlots must not return null, because toString is called on it directly.
    	lotsView.setText(carParkItem.getCarPark().getAvailableSlots().toString());

    	// Show CEPAS indicator if Cepas payment mode is enabled
    	if (carParkItem.getCarPark().getCepasEnabled()) {
            cepasImage.setVisibility(View.VISIBLE);
            cepasImage.setImageResource(R.drawable.cepas);
            moneyImage.setVisibility(View.VISIBLE);
    	} else {    		
            cepasImage.setVisibility(View.VISIBLE);
            cepasImage.setImageResource(R.drawable.cepas);
    		
    		// Putting the constant first means a null source does not throw; a null source falls
    		// to the last branch.
    		if ("hdb".equals(carParkItem.getCarPark().getSource())) {
	            cepasImage.setImageResource(R.drawable.hdb);
				// INVISIBLE hides the money image but keeps its space in the layout, whereas GONE
				// in the next branch removes the CEPAS image's space entirely.
				moneyImage.setVisibility(View.INVISIBLE);
	    	} else {
				moneyImage.setVisibility(View.VISIBLE);
	            cepasImage.setVisibility(View.GONE);
	    	}
    	}
    }

}
