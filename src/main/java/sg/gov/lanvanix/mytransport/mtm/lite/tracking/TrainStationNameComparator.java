/*
 * Orders OpTrainStation objects by name, ignoring case; both arguments must be OpTrainStation with
 * non-null names, or compare throws.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.tracking;

import java.util.Comparator;

import sg.gov.lanvanix.mytransport.mtm.lite.model.OpTrainStation;

public class TrainStationNameComparator implements Comparator<Object>  {

	@Override
	public int compare(Object firstStation, Object nextStation) {

		String str1 = ((OpTrainStation)firstStation).getName();
		String str2 = ((OpTrainStation)nextStation).getName();

		return str1.compareToIgnoreCase(str2);
	}
}
