/*
 * Maps a numeric traffic incident type to the drawable id of its news icon.
 */
package sg.gov.lanvanix.mytransport.map;

import sg.gov.lanvanix.mytransport.R;

public class TrafficIncidentIconMapper {
	
	public int getIconForIncidentType(int incidentTypeId) {

		int icon;
		
		// Example: type 88 gives the faulty traffic light icon, while types with no case, such as
		// 2 or 90, fall to the other-incidents icon.
		switch(incidentTypeId) {
			case 0:
				//road accident
				icon = R.drawable.traffic_news_roadaccident;
				break;
			case 1:
				//major road works
				icon = R.drawable.traffic_news_majorroadworks;
				break;
			case 3:
				//vehicle breakdown
				icon = R.drawable.traffic_news_vehiclebreakdown;
				break;
			case 8:
				//heavy traffic
				icon = R.drawable.traffic_news_heavytraffic;
				break;
			case 88:
				//faulty traffic light
				icon = R.drawable.traffic_news_faultytrafficlight;
				break;
			case 89:
				//small road works
				icon = R.drawable.traffic_news_smallroadworks;
				break;
			default:
				icon = R.drawable.traffic_news_otherincidents;
				break;				
		}
		
		return icon;
		
		
	}
}
