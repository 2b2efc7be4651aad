package sg.gov.lanvanix.mytransport.listener;

import sg.gov.lanvanix.mytransport.callbacks.ItemActionCallback;

/**
 * Actions of the home screen. The home screen is also the Stats listener, so this is an
 * ItemActionCallback with an update step.
 */
public interface HomeListener extends ItemActionCallback {

	void update();

	/**
	 * The home screen only stops maintenance mode, so Stats never reports a maintenance end to
	 * it; there is nothing to load.
	 */
	@Override
	default void load() {
	}
}
