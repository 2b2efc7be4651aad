/*
 * Base for screens that count down to a periodic refresh. Each resume starts a fresh
 * CountDownTimer with one-second ticks over a duration read from preferences, and each pause
 * cancels it. Ticks publish the whole remaining seconds to a static field and call the subclass's
 * updateCountdownView. On finish the subclass's onCountdownFinished runs and the same timer
 * restarts.
 */
package sg.gov.lanvanix.mytransport.ui.busarrival.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;

import sg.gov.lanvanix.mytransport.mtm.lite.fragment.BaseContentFragment;
import sg.gov.lanvanix.mytransport.util.TextLibPreferences;

public abstract class CountdownFragment extends BaseContentFragment {
	int durationMillis = 0;

	/**
	 * Static, so its value is shared by every instance of every subclass.
	 */
	public static long remainingSeconds;

	RefreshTimer timer;

	private boolean ticking = true;

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void onReturnToRoot() {
	}

	/**
	 * Restart the timer by cancelling it and starting the same instance again.
	 */
	public void restartTimer() {
		if (timer != null) {
			timer.cancel();
			timer.start();
		}
	}

	public void enableTicks() {
		ticking = true;
	}
	
	public void disableTicks() {
		ticking = false;
	}

	public abstract void updateCountdownView();
	
	public abstract void onCountdownFinished();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference is in minutes: a value of 2 gives 120000 ms.
		durationMillis = TextLibPreferences.getInstance(getActivity()).getRefreshTimer() * 60 * 1000;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		timer = new RefreshTimer(durationMillis, 1000);
		timer.start();
	}

	class RefreshTimer extends CountDownTimer {

		public RefreshTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			remainingSeconds = 0;
			updateCountdownView();
			CountdownFragment.this.ticking = false;
			CountdownFragment.this.onCountdownFinished();
			// ticking was cleared just above, so the restarted cycle shows no ticks until
			// enableTicks is called.
			CountdownFragment.this.timer.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (CountdownFragment.this.ticking) {
				// Mark the refresh time for every new second
				remainingSeconds = millisUntilFinished / 1000;
				updateCountdownView();
			}
		}

	}

}
