/*
 * Wraps one car park record as a list item and fixes its availability flag at construction.
 */
package sg.gov.lanvanix.mytransport.listitem;

import android.content.Context;
import android.view.ViewGroup;

import com.ncs.onemobi.listview.widget.item.TextItem;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.webservice.ParkingGuideCarPark2_7;

public class CarParkItem extends TextItem {
	private ParkingGuideCarPark2_7 carPark;
	private boolean available;

    /**
     * Only a car park whose source is "hdb" and whose getCepasEnabled() is false is unavailable:
     * "hdb" with it true, or any other source, stays available. "hdb".equals tolerates a null
     * source.
     */
    public CarParkItem(ParkingGuideCarPark2_7 carPark) {
    	this.carPark = carPark;
    	available = true;
    	if( !carPark.getCepasEnabled() && "hdb".equals(carPark.getSource()) ){
    		available = false;    		
    	}
    }
	
	public ParkingGuideCarPark2_7 getCarPark() {
		return carPark;
	}
	
	public boolean getAvailable() {
		return available;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.mtc_parkingguide_carpark, parent);
	}	
}
