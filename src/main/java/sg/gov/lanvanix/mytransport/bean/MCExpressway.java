package sg.gov.lanvanix.mytransport.bean;

/**
 * Gson target for the MCE speed document (AppConstants.mceSpeedUrl) that
 * MTMApplication.fetchExpressway parses. No caller reads any of its values, so it maps none.
 */
public class MCExpressway {

	public MCExpressway() {
	}
}
