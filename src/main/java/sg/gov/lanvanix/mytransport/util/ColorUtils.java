/*
 * Converts a "#RRGGBB" string to an Android color int, returning white for null, empty or '#'-less
 * input.
 */
package sg.gov.lanvanix.mytransport.util;

import android.graphics.Color;

public class ColorUtils {

	public static int parseHexColor(String hexColor) {
		int color = Color.WHITE;

		// Only the three two-character pairs after '#' are read, and any later characters are
		// ignored.
		if (hexColor != null && !"".equalsIgnoreCase(hexColor) && hexColor.startsWith("#")) {
			String redHex = hexColor.substring(1, 3);
			String greenHex = hexColor.substring(3, 5);
			String blueHex = hexColor.substring(5, 7);

			color = Color.rgb(Integer.valueOf(redHex, 16), Integer.valueOf(greenHex, 16), Integer.valueOf(blueHex, 16));
		}

		return color;
	}

}
