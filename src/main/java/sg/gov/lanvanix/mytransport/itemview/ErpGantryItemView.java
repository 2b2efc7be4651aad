/*
 * Binds a gantry row with a name line, a type line and a bar chart placed in a container layout.
 * The type line joins the subtitle and the address. The chart is built from the item's
 * coordinates, labels, gantries and address inside a Runnable posted to a Handler, so that work
 * runs on a later pass of the thread's message loop, after setObject has returned. Errors while
 * building the chart are swallowed, and the row keeps its text with an empty or earlier chart.
 */
package sg.gov.lanvanix.mytransport.itemview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ncs.onemobi.listview.widget.item.Item;
import com.ncs.onemobi.listview.widget.itemview.ItemView;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.listitem.ErpThumbnailItem;
import sg.gov.lanvanix.mytransport.view.ERPGantriesBarChartView;

public class ErpGantryItemView extends LinearLayout implements ItemView {

    private TextView nameView;
	private TextView typeView;
    private LinearLayout barChartView;
    /**
     * Holds the chart built by the most recent bind; it is replaced each time the posted Runnable
     * runs.
     */
    private ERPGantriesBarChartView chartView;

    public ErpGantryItemView(Context context) {
        this(context, null);
    }

    public ErpGantryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void prepareItemView() {
        nameView = (TextView) findViewById(R.id.erp_name);
        typeView = (TextView) findViewById(R.id.erp_type);
        barChartView = (LinearLayout) findViewById(R.id.erp_chart);
    }

    @Override
    public void setObject(final Item item) {
        final ErpThumbnailItem erpItem = (ErpThumbnailItem) item;
        this.nameView.setText(erpItem.getTitle());
        // Example: subtitle "A" and address "B" give "A (B)"; a null address is shown as "A
        // (null)" by string concatenation.
        this.typeView.setText(erpItem.getSubtitle() + " (" + erpItem.getAddress() + ")");

        try {
            // new Handler() attaches to the calling thread's Looper and throws if that thread has
            // none; the outer catch absorbs that.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    try {
                        // Clearing first keeps at most one chart in the container, even when the
                        // same row is bound several times.
                        barChartView.removeAllViews();
                        chartView = new ERPGantriesBarChartView(getContext(), erpItem.getCoordinates(), erpItem.getLabels(),
                        		erpItem.getGantries(), erpItem.getAddress());
                        
                        barChartView.addView(chartView);
                    } catch (Throwable t) {
                        // failed to draw bar chart
                    }
                }
            });
        } catch (Throwable t) {
            // failed to draw bar chart
        }
    }

}
