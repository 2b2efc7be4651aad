/*
 * Accepts a tag and message but discards both, so calls do nothing.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.tracking;

public class Logger {

	public static void log(final String tag, final String msg) {
	}
}
