package sg.gov.lanvanix.mytransport.view;

import android.graphics.Canvas;

import org.afree.a.b.f;
import org.afree.a.b.g;
import org.afree.a.b.u;
import org.afree.a.g.l;
import org.afree.graphics.geom.RectShape;

public class RangeBarRenderer extends org.afree.a.h.a.c {

    /**
     * Draws a single data item.
     * 
     * @param c2d
     *            the canvas.
     * @param state
     *            the renderer state.
     * @param dataArea
     *            the data area.
     * @param plot
     *            the plot.
     * @param xAxis
     *            the domain axis.
     * @param yAxis
     *            the range axis.
     * @param dataset
     *            the dataset.
     * @param series
     *            the series index.
     * @param item
     *            the item index.
     * @param pass
     *            the pass index.
     */
    @Override
    public void a(Canvas c2d, org.afree.a.h.a.e state,
            RectShape dataArea, org.afree.a.g.c plot,
            g xAxis,
            u yAxis,
            org.afree.b.a.a_2 dataset,
            int series, int item, int pass) {

        // nothing is drawn if the series index is not included in the
        // visible series indices...
        int index = state.a(series);
        if (index < 0) {
            return;
        }

        // check the value...
        Number value = dataset.a(series, item);
        if (value == null) {
            return;
        }
        // The one value serves as both the x and the y value.
        double xval = value.doubleValue();
        double yval = xval;

        l orientation = plot.b();
        double xx = a(plot, orientation, dataArea, xAxis, state, index,
                item);
        final f anchor = plot.n();
        final org.afree.c.g domainEdge = plot.e();
        final g domainAxis = plot.c();
        // shift the bar halfway towards the next category
        double xD = 0.0;
        if (item+1 <= dataset.b()-1) {
			final double prev = domainAxis.a(anchor, item, dataset.b(), dataArea, domainEdge);
			final double next = domainAxis.a(anchor, item + 1, dataset.b(), dataArea, domainEdge);
			// Half the gap between this item's position and the next one: prev 100 and next 140
			// give xD 20. The last item has no next and is not shifted.
			xD = (next - prev) / 2.0;
		}
        xx += xD;
        
        double[] r = a(yval);
        // Nothing is drawn when a(yval) returns null.
        if (r == null) {
            return;
        }

        // BAR Y
        org.afree.c.g paintArea = plot.h();
        double j2dy1 = yAxis.a(r[0], dataArea, paintArea);
        double j2dy2 = yAxis.a(r[1], dataArea, paintArea);
        
        double transY1 = j2dy1;
        double transY2 = j2dy2;
        
        // BAR X
        double rectX = xx;
        double rectHeight;

        boolean positive = (yval >= o());
        boolean pegged = yAxis.L();

        double transY = Math.min(transY1, transY2);
        // The bar starts at the smaller translated value, so its height is the same whichever end
        // is larger.
        rectHeight = Math.abs(transY2 - transY1);
        
        // MINIMUM BAR LENGTH (IF NECESSARY)
        double minHeight = 0.0;
        if (rectHeight > 0.0 && rectHeight < s()) {
            // Short bars are padded up to s(): height 1.5 with s() of 4 gives minHeight 2.5. A
            // zero-height bar stays zero.
            minHeight = s() - rectHeight;
        }

        // DRAW BAR
        org.afree.c.g oppPaint;
        double baseY = 0;
        if (orientation == l.a) {
            // Whether the padding extends toward the lower coordinate (baseY = minHeight) depends
            // on the side of o() the value falls on, combined with yAxis.L(). The other
            // orientation uses the opposite pairing.
            if ((positive && pegged) || (!positive && !pegged)) {
                oppPaint = org.afree.c.g.d;
                baseY = minHeight;
            } else {
                oppPaint = org.afree.c.g.c;
            }
        } else {
            if ((positive && !pegged) || (!positive && pegged)) {
                oppPaint = org.afree.c.g.b;
                baseY = minHeight; 
            } else {
                oppPaint = org.afree.c.g.a;
            }
        }

        RectShape bar2D;
        // The two orientations swap which RectShape coordinate the value axis uses; state.b()
        // fills the other.
        if (orientation == l.a) {
            bar2D = new RectShape(
                    transY-baseY, rectX, rectHeight + minHeight, state.b());
        }
        else {
            bar2D = new RectShape(
                    rectX, transY-baseY, state.b(), rectHeight + minHeight );
        }
        if (w()) {
			v().a(c2d,
                    this, series, item, bar2D, oppPaint, true);
        }
        v().a(c2d, this, series, item,
                bar2D, oppPaint);

        org.afree.a.f.a_2 annotation = k(
                series, item);
        if (annotation != null && e(series, item)) {
            a(c2d, dataset, series, item,
                    plot, annotation, bar2D, xval < 0.0);
        }

        int datasetIndex = plot.a(dataset);
        // Passes the smaller translated value, which is the bar's start before any padding.
        a(state.c(), dataset.a(series), 
                dataset.b(item), xval,
                datasetIndex, xx,
                Math.min(transY1, transY2), orientation);

        // draw the item label if there is one...
		org.afree.a.d.f generator = state.a();
        if (generator != null) {
            a(generator, dataset, series, item, bar2D);
        }

    }
}
