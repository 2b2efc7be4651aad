/*
 * Package-private callback with two no-argument notifications, one for success and one for
 * failure.
 */
package sg.gov.lanvanix.mytransport.ui;

interface WeatherUpdateListener {

    void onUpdated();

    void onFailed();

}
