/*
 * Draws the chart set on it into a rectangle covering the whole view, and redraws whenever a new
 * chart is set.
 */
package sg.gov.lanvanix.mytransport.util;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.afree.graphics.geom.RectShape;

/**
 * A view showing one chart, drawn into the whole of the view's bounds.
 */
public class ChartView extends View {

    private org.afree.a.a_2 chart;

    public ChartView(Context context) {
        super(context);
    }

    public void setChart(org.afree.a.a_2 chart) {
        this.chart = chart;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing before a chart is set or before layout gives the view a size, so no
        // zero-size rectangle is passed.
        if (chart != null && getWidth() > 0 && getHeight() > 0) {
            chart.draw(canvas, new RectShape(0, 0, getWidth(), getHeight()));
        }
    }
}
