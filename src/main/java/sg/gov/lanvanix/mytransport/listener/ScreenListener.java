package sg.gov.lanvanix.mytransport.listener;

import android.location.LocationListener;

/**
 * Location updates for the home screen.
 */
public interface ScreenListener extends LocationListener {
}
