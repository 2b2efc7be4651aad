/*
 * Builds a bar chart of ERP rates against time slots and installs it on this ChartView. The
 * constructor stores the rate list, time list, gantry data and day type in static fields.
 * createDataset then turns them into bars and sets matchesDayType from today's weekday. Only after
 * that does createChart read that flag and the highest rate to build and style the chart. Because
 * these fields are static, every instance shares them and each new construction overwrites the
 * values left by the previous one.
 */
package sg.gov.lanvanix.mytransport.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.afree.a.b.m;
import org.afree.a.b.o;
import org.afree.a.g.l;
import org.afree.a.h.a.g;
import org.afree.c.h;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.Font;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.util.ChartView;
import sg.gov.lanvanix.mytransport.util.ColorUtils;
import sg.gov.lanvanix.mytransport.webservice.ErpRate;

public class ERPGantriesBarChartView extends ChartView {


    /**
     * Starts at 14; the constructor replaces it with a pixel size from resources, and both chart
     * fonts use it.
     */
    private static int subtitleFontSize = 14;

    private static ErpRate[] erpGantries;

    private static List<Double> rates = null;
    private static List<String> categories = null;
    private static String seriesName = null;

    /**
     * Handed to ChartFactory.createChart; it stays false unless createDataset finds that today
     * fits dayType.
     */
    private static boolean matchesDayType = false;

    private static String dayType;


    public ERPGantriesBarChartView(Context context, List<Double> priceList,
                                   List<String> timeList, ErpRate[] erpGantries, String dayType) throws Throwable{
        super(context);

        // Reset first because the flag is static and createDataset only ever sets it to true, so a
        // match from an earlier chart would otherwise carry over.
        matchesDayType = false;
        this.dayType = dayType;
        this.erpGantries = erpGantries;


        rates  = priceList;
        categories = timeList;

        subtitleFontSize = context.getResources().getDimensionPixelSize(R.dimen.aFreeChartSubtitleFontSize);

        // createDataset must run before createChart: it sets matchesDayType, which createChart
        // passes to the factory, and it throws before any chart is built if the two lists differ
        // in length.
        org.afree.b.a.a_2 dataset = createDataset(context);
        org.afree.a.a_2 chart = createChart(context, dataset, erpGantries);

        this.setChart(chart);

    }


    private static org.afree.a.a_2 createChart(Context context, org.afree.b.a.a_2 dataset,
                                                    ErpRate[] erpGantries) {
        // create chart ...

        org.afree.a.a_2 chart = ChartFactory.createChart(context, "", "", "", dataset,
                l.a, false, true, false, erpGantries, matchesDayType);

        // set the background color for the chart...
        chart.a(new SolidColor(Color.WHITE));

        // get a reference to the plot for further customisation...
        org.afree.a.g.c plot = (org.afree.a.g.c) chart.d();

        plot.a(true);
        plot.b(true);
        plot.c(true);
        plot.d(true);
        plot.c(new SolidColor(Color.BLACK));
        plot.d(new SolidColor(Color.BLACK));
        plot.b(new SolidColor(Color.BLACK));
        plot.a(new SolidColor(Color.BLACK));
        plot.a(new DashPathEffect(new float[]{0, 0}, 0));
        plot.b(new DashPathEffect(new float[]{0, 0}, 0));
        plot.d(new DashPathEffect(new float[]{0, 0}, 0));
        plot.c(new DashPathEffect(new float[]{0, 0}, 0));

        plot.e(true);
        plot.e(new SolidColor(Color.BLACK));

        // ******* Configure Right Axis for the Plot *************

        plot.a(1.01f);

        m valueAxis1 = (m) plot.g();
        plot.a(1, valueAxis1);

        double maxRate = Collections.max(rates);
        // The axis top is the highest rate plus 0.4, rounded to cents; for example, a highest rate
        // of 2.50 gives round(290)/100 = 2.90.
        double maxYVal = Math.round((Collections.max(rates) + 0.4) * 100)/100.0;

        // With several rates the axis runs from 0 to maxYVal. A single rate is drawn as two zero
        // bars (see createDataset), so it gets a fixed 0 to 8 range, and maxYVal is forced to 0 to
        // pick the last tick branch below.
        if (rates.size() > 1) {
            valueAxis1.a(0, maxYVal);

        } else {
            // single rate entry
            maxYVal = 0;
            valueAxis1.a(0, 8.0);
        }

        if (maxRate == 0) {
            // extra padding when all rates are zero
            chart.a(new h(0, 25, 0, 10));
        }

        DecimalFormat decimalformat = new DecimalFormat("$0.00");
        o tickUnit = new o(0.5, decimalformat);

        // The tick step follows the axis top: above 5 it is 2, above 3 it is 1, exactly 0 (the
        // single-rate case) it is 2, and otherwise it is 0.5. For example, maxYVal 2.90 keeps 0.5
        // and gives labels $0.00, $0.50 and so on.
        if ( maxYVal > 5.0) {
            tickUnit = new o(2, decimalformat);
        }

        else if ( maxYVal > 3.0) {
            tickUnit = new o(1, decimalformat);
        }
        else if (maxYVal == 0) {
            tickUnit = new o(2, decimalformat);

            chart.a(new h(0, 0, 0, 25));
        }

        valueAxis1.a(tickUnit);


        // ******* Configure Renderer *****************

        org.afree.a.h.a.c renderer = (org.afree.a.h.a.c) plot.k();
        renderer.a(false);

        int color_normal=   ColorUtils.parseHexColor("#0000FF");


        SolidColor normalbar = new SolidColor(color_normal);

        renderer.a(new g());
        renderer.a(0, normalbar);

        renderer.b(false);

        plot.c().a(0.00);

        Font myFont= new Font("SansSerif", Typeface.BOLD, subtitleFontSize);
        plot.c().a(myFont);

        Font myFont2= new Font("SansSerif", Typeface.BOLD, subtitleFontSize);
        plot.g().a(myFont2);


        System.gc();

        return chart;
    }


    /**
     * Adds one bar per rate/category pair, in list order, under the localized series name, then
     * sets matchesDayType from the current weekday; a plain Throwable is thrown when the lists
     * differ in length.
     */
    private static org.afree.b.a.a_2 createDataset(Context context) throws Throwable {

        seriesName = context.getResources().getString(R.string.erpgantries_display_chart_erprate);

        if (categories.size() != rates.size()) {
            throw new Throwable("ERPGantriesBarChartView: Wrong list size!");
        }

        int totalSize = categories.size();

        final org.afree.b.a.c data = new org.afree.b.a.c();

        // Creating Bar Chart
        if (totalSize > 1) {

            for (int i=0; i<totalSize; i++) {
               data.a(rates.get(i), seriesName, categories.get(i));
            }
        }

        // single entry: zero rates at the start and end of the time range
        else {
            // With zero or one entries the supplied values are not used. Instead, two zero-height
            // bars are labeled with the first gantry's range start and end, parsed with
            // fullDateFormat and reformatted with timeFormat. So erpGantries needs at least one
            // entry, and parse errors propagate.
            List<String> tempCategory = new ArrayList<String>();

            tempCategory
                    .add(AppConstants.timeFormat.format(AppConstants.fullDateFormat
                            .parse(erpGantries[0].getTimeRangeStart())));

            tempCategory
                    .add(AppConstants.timeFormat.format(AppConstants.fullDateFormat
                            .parse(erpGantries[0].getTimeRangeEnd())));

            List<Double> tempRates = new ArrayList<Double>();
            tempRates.add(0.00);
            tempRates.add(0.00);

            for (int i=0; i<tempCategory.size(); i++) {
                data.a(tempRates.get(i), seriesName, tempCategory.get(i));
            }
        }


        Calendar calendar = Calendar.getInstance();

        String[] dayTypeArray = context.getResources().getStringArray(R.array.daytype);

        // If dayType equals the first entry of the daytype array, today matches Monday through
        // Friday (DAY_OF_WEEK 2 to 6); any other dayType matches only on Saturday.
        if (dayType.equals(dayTypeArray[0])) {
            if (calendar.get(Calendar.DAY_OF_WEEK) > Calendar.SUNDAY && calendar.get(Calendar.DAY_OF_WEEK) < Calendar.SATURDAY) {
                matchesDayType = true;
            }
        }
        else {
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                matchesDayType = true;
            }
        }


        return data;
    }
}
