/*
 * Base for RoboGuice async tasks tied to one fragment. A failure shows the please_try string as a
 * short toast before the default exception handling. A success whose future was cancelled throws
 * InterruptedException after the default success handling. Subclasses supply the fragment to
 * watch.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.tracking;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.ncs.onemobi.app.fragment.event.OnDestroyEvent;

import roboguice.event.Observes;
import roboguice.util.RoboAsyncTask;

import sg.gov.lanvanix.mytransport.R;

public abstract class FragmentBoundTask<T> extends RoboAsyncTask<T> {
	protected FragmentBoundTask(Context context) {
		super(context);
	}

	abstract public Fragment getFragment();

	@Override
	protected void onException(Exception e) {
		Toast.makeText(getContext(), R.string.please_try, Toast.LENGTH_SHORT).show();
		super.onException(e);
	}

	@Override
	protected void onSuccess(T t) throws Exception {
		super.onSuccess(t);
		if (future.isCancelled()) {
			throw new InterruptedException("Task Cancelled");
		}
	}

	/**
	 * Cancels the task only when the destroyed fragment equals getFragment(); future() is called
	 * before cancel(true).
	 */
	public void onFragmentDestoried(@Observes OnDestroyEvent event) {
		if (event.getFragment().equals(getFragment())) {
			future();
			cancel(true);
		}
	}
}
