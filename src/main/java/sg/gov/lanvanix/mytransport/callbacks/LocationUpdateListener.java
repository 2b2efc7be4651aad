/*
 * Narrows LocationListener by redeclaring onLocationChanged as this app's location-callback type.
 */
package sg.gov.lanvanix.mytransport.callbacks;

import android.location.Location;
import android.location.LocationListener;

public interface LocationUpdateListener extends LocationListener {

	@Override
	public void onLocationChanged(Location location);
}
