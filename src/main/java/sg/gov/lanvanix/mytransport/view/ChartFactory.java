/*
 * Builds a chart from a dataset and an array of ErpRate time ranges: two axes labelled from the
 * arguments, a RangeBarRenderer set up for the orientation, and a WeekGridPlot wrapped with the
 * title and legend flag. Before the plot is built, findCurrentTimeRangeIndex finds the rate whose
 * range contains the current time. That index goes to the plot constructor as the row to
 * highlight.
 */
package sg.gov.lanvanix.mytransport.view;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.afree.a.b.g;
import org.afree.a.b.m;
import org.afree.a.g.l;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.mtm.lite.webservice.HttpConnection;
import sg.gov.lanvanix.mytransport.webservice.ErpRate;

public class ChartFactory {

	/**
	 * Returns the position in erpRateList of the first rate whose range strictly contains the
	 * current time, or -1 if none does or useCurrentTime is false. idx is incremented after every
	 * rate, even one whose dates fail to parse, so later indices stay aligned with the array.
	 */
	private static int findCurrentTimeRangeIndex(Context context, ErpRate[] erpRateList, boolean useCurrentTime) {
		int idx = 0;
		if (useCurrentTime) {
			for (ErpRate erpRate : erpRateList) {
				try {
					HttpConnection httpConnection = new HttpConnection(context.getString(R.string.location_timezone_url));
					String respStr = httpConnection.establishConnection();
					SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// falls back to the device clock when the server time is unavailable
					Calendar calendar = Calendar.getInstance();
					if (respStr != null) {
						try {
							Date date1 = simpleDateFormat2.parse(respStr);
							calendar.setTime(date1);
							// Only a parsed server time is shifted forward 8 hours, so a response
							// of 10:00:00 becomes 18:00:00. The device-clock fallback is used
							// unshifted, and an unparseable response silently keeps it.
							calendar.add(Calendar.HOUR, 8);
						} catch (ParseException e) {
						}
					}
					Date atCurrentDate = calendar.getTime();
					Date dateStart = AppConstants.fullDateFormat.parse(erpRate.getTimeRangeStart());
					Date dateEnd = AppConstants.fullDateFormat.parse(erpRate.getTimeRangeEnd());
					// Both ends are exclusive: a current time exactly equal to a start or end
					// matches neither neighbouring rate.
					if (atCurrentDate.after(dateStart) && atCurrentDate.before(dateEnd)) {
						return idx;
					}
				} catch (ParseException e) {

				}
				idx++;
			}
		}

		return -1;
	}

	public static org.afree.a.a_2 createChart(
			Context context,
			String title, String timeAxisLabel,
			String valueAxisLabel, org.afree.b.a.a_2 dataset,
			l orientation, boolean legend,
			boolean tooltips, boolean urls, ErpRate[] erpRateList, boolean useCurrentTime ){

		if (orientation == null) {
			throw new IllegalArgumentException("Null 'orientation' argument.");
		}

		g timeAxis = new g(timeAxisLabel);
		m valueAxis = new m(valueAxisLabel);
		
		org.afree.a.h.a.c renderer
		= new RangeBarRenderer();
		// Orientation is compared by identity with the two constants; any other value leaves the
		// renderer's defaults in place.
		if (orientation == l.a) {
			renderer.a(new org.afree.a.f.d(
					org.afree.a.f.c.p, org.afree.c.l.g));
			renderer.b(new org.afree.a.f.d(
					org.afree.a.f.c.v,
					org.afree.c.l.i));
		}
		else if (orientation == l.b) {
			renderer.a(new org.afree.a.f.d(
					org.afree.a.f.c.y,
					org.afree.c.l.n));
			renderer.b(new org.afree.a.f.d(
					org.afree.a.f.c.s,
					org.afree.c.l.b));
		}

		int currentTimeIndex = findCurrentTimeRangeIndex(context, erpRateList, useCurrentTime);
		
		WeekGridPlot plot = new WeekGridPlot(dataset, timeAxis, valueAxis, renderer, erpRateList, useCurrentTime, currentTimeIndex);
		plot.a(orientation);
		org.afree.a.a_2 chart = new org.afree.a.a_2(title,
				org.afree.a.a_2.a, plot, legend);
		return chart;

	}

}
