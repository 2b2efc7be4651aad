/*
 * Three fixed latitude and longitude pairs, stored as boxed Double constants.
 */
package sg.gov.lanvanix.mytransport.config;

public class Locations
{
    public static final Double point1Lat = 1.337969;
    public static final Double point1Lng = 103.706524;
    
    public static final Double point2Lat = 1.307384;
    public static final Double point2Lng = 103.850210;
    
    public static final Double point3Lat = 1.3048633;
    public static final Double point3Lng = 103.8548977;
}
