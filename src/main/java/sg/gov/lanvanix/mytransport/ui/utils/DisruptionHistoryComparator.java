/*
 * Sorts DisruptionHistory entries by date value in descending order; compare just delegates to
 * compareHistory.
 */
package sg.gov.lanvanix.mytransport.ui.utils;

import java.util.Comparator;

import sg.gov.lanvanix.mytransport.ui.contingency.model.DisruptionHistory;

public class DisruptionHistoryComparator implements Comparator<DisruptionHistory> {

	// newest first
	public int compareHistory(DisruptionHistory d1, DisruptionHistory d2) {
		// The operands are swapped: when d1's value is greater, the result is negative, so d1
		// comes first.
		return d2.getDateValue().compareTo(d1.getDateValue());
	}

	@Override
	public int compare(DisruptionHistory o1, DisruptionHistory o2) {
		return compareHistory(o1, o2);
	}
}
