// Stands for the chart library's value axis (obfuscated org.afree.a.b.u): maps data values to
// coordinates along its edge of the data area and labels its ticks.
package org.afree.a.b;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import org.afree.graphics.geom.Font;
import org.afree.graphics.geom.RectShape;

public abstract class u {

    private final String label;
    private double lower = 0.0;
    private double upper = 1.0;
    private boolean autoRange = true;
    private final boolean inverted = false;
    private Font tickLabelFont = new Font("SansSerif", Typeface.NORMAL, 12);
    private final Font labelFont = new Font("SansSerif", Typeface.NORMAL, 12);

    protected u(String label) {
        this.label = label;
    }

    /** The tick values inside the range, lowest first. */
    public abstract double[] getTickValues();

    /** The label text of one tick. */
    public abstract String getTickLabel(double value);

    /** isInverted */
    public boolean L() {
        return inverted;
    }

    /** setRange: fixes the range; it is no longer fitted to the data. */
    public void a(double lower, double upper) {
        this.lower = lower;
        this.upper = upper;
        autoRange = false;
    }

    /** setTickLabelFont */
    public void a(Font font) {
        tickLabelFont = font;
    }

    public double getLowerBound() {
        return lower;
    }

    public double getUpperBound() {
        return upper;
    }

    /** Fits an automatic range to the data (from zero, with 5% room above); a fixed range stays. */
    public void fitRange(double min, double max) {
        if (!autoRange) {
            return;
        }
        double lo = Math.min(0.0, min);
        double hi = Math.max(0.0, max);
        if (hi <= lo) {
            hi = lo + 1.0;
        }
        lower = lo;
        upper = hi + (hi - lo) * 0.05;
    }

    /** valueToJava2D: the coordinate of value along the edge of the area. */
    public double a(double value, RectShape area, org.afree.c.g edge) {
        double min;
        double max;
        if (edge.isLeftOrRight()) {
            min = area.getMaxY();
            max = area.getY();
        } else {
            min = area.getX();
            max = area.getMaxX();
        }
        if (inverted) {
            double t = min;
            min = max;
            max = t;
        }
        return min + (value - lower) / (upper - lower) * (max - min);
    }

    /** Space the axis needs outside the data area on its edge. */
    public double reserveSpace(org.afree.c.g edge) {
        Paint paint = Axes.textPaint(tickLabelFont);
        return Axes.GAP + tickExtent(paint, edge) + Axes.GAP + Axes.labelSpace(label, labelFont);
    }

    private double tickExtent(Paint paint, org.afree.c.g edge) {
        if (!edge.isLeftOrRight()) {
            return Axes.textHeight(paint);
        }
        double width = 0;
        for (double tick : getTickValues()) {
            width = Math.max(width, paint.measureText(getTickLabel(tick)));
        }
        return width;
    }

    /** Draws the tick labels and the axis label. */
    public void draw(Canvas canvas, RectShape dataArea, org.afree.c.g edge) {
        Paint paint = Axes.textPaint(tickLabelFont);
        for (double tick : getTickValues()) {
            Axes.drawTickLabel(canvas, getTickLabel(tick), a(tick, dataArea, edge), dataArea, edge, paint);
        }
        Axes.drawAxisLabel(canvas, label, labelFont, dataArea, edge, Axes.GAP + tickExtent(paint, edge) + Axes.GAP);
    }
}
