/*
 * Periodically reloads data for subclasses. onResume builds a RefreshTimer lasting the preference
 * interval. Its onFinish calls the abstract refreshData and restarts the same timer. onPause or
 * onDestroy cancel it, so refreshing runs only while the fragment is resumed. restartTimer cancels
 * the countdown and starts it again from the full interval.
 */
package sg.gov.lanvanix.mytransport.ui.busarrival.arrivalviews;

import android.os.Bundle;
import android.os.CountDownTimer;

import sg.gov.lanvanix.mytransport.mtm.lite.fragment.BaseContentFragment;
import sg.gov.lanvanix.mytransport.util.TextLibPreferences;

public abstract class AutoRefreshFragment extends BaseContentFragment {

    // Refreshes the data each time the interval runs out, then starts over
    class RefreshTimer extends CountDownTimer {

        public RefreshTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            refreshData();
            timer.start();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    RefreshTimer timer;
    int refreshIntervalMs = 0;

    public void cancelTimer() {
        if (timer != null)
            timer.cancel();
    }

    public abstract void refreshData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextLibPreferences pref = TextLibPreferences.getInstance(getActivity());
        // The preference is in minutes: a value of 2 gives 1000 * 60 * 2 = 120000 ms.
        refreshIntervalMs = 1000 * 60 * pref.getRefreshTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onReturnToRoot() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh timer is built on every resume, so it picks up the current refreshIntervalMs.
        timer = new RefreshTimer(refreshIntervalMs, refreshIntervalMs);
        timer.start();
    }

    /**
     * Does nothing before the first onResume, because timer is still null then.
     */
    public void restartTimer() {
        if (timer != null) {
            timer.cancel();
            timer.start();
        }
    }

    @Override
    public int getLayoutId() {
        return 0;
    }
}
