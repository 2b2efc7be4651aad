/*
 * Builds a new HomeApiImpl on every create call, with nothing cached.
 */
package sg.gov.lanvanix.mytransport.home;

import sg.gov.lanvanix.mytransport.home.service.HomeApiImpl;

public class HomeApiFactory {
	
	public static HomeApi create() {
		return new HomeApiImpl();
	}
	
}
