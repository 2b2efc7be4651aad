/*
 * Turns a photo's EXIF GPS tags into signed decimal-degree latitude and longitude. The constructor
 * reads four tags and, only when all four are present, parses each degree/minute/second string and
 * negates it for southern or western references; otherwise hasLocation stays false and both
 * coordinates stay null.
 */
package sg.gov.lanvanix.mytransport.util;

import android.media.ExifInterface;

public class ExifGpsLocation {
    private boolean hasLocation = false;
    Float longitude;
    Float latitude;

    public ExifGpsLocation(ExifInterface exif) {
        String latr = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        String latrr = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
        String longr = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        String longrr = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

        if(latr != null && latrr != null && longr != null && longrr != null) {
            hasLocation = true;

            // Any reference other than "N" is treated as south, so the latitude becomes negative;
            // longitude below does the same with "E" against anything else.
            if (latrr.equals("N")) {
                latitude = parseDms(latr);
            } else {
                latitude = 0 - parseDms(latr);
            }

            if (longrr.equals("E")) {
                longitude = parseDms(longr);
            } else {
                longitude = 0 - parseDms(longr);
            }
        }
    }

    // Converts an EXIF "deg/1,min/1,sec/1" rational triple to decimal degrees
    private Float parseDms(String exifGpsDms) {
        String[] split = exifGpsDms.split(",", 3);

        String[] degs = split[0].split("/", 2);
        double dg = (new Double(degs[0])).doubleValue()/(new Double(degs[1])).doubleValue();

        String[] mins = split[1].split("/", 2);
        double dm = (new Double(mins[0])).doubleValue()/(new Double(mins[1])).doubleValue();

        String[] secs = split[2].split("/", 2);
        double ds = (new Double(secs[0])).doubleValue()/(new Double(secs[1])).doubleValue();

        // Example: "1/1,30/1,36/1" gives 1 + 30/60 + 36/3600 = 1.51 degrees.
        double retVal = dg + dm/60 + ds/3600;

        return new Float(retVal);
    }

    public double getLatitude() {
        // The stored value has float precision, so the returned double carries no more precision
        // than a float.
        return latitude.floatValue();
    }

    public double getLongitude() {
        return longitude.floatValue();
    }

    @Override
    public String toString() {
        return latitude + ", " + longitude;
    }

}
