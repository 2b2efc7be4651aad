// Stands for the chart library's bar renderer (obfuscated org.afree.a.h.a.c): draws each item of a
// category dataset as a bar from the base value to the item's value, one band per category and one
// bar per series inside it. Subclasses (the app's RangeBarRenderer) override drawItem and use the
// helpers below.
package org.afree.a.h.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.RectShape;

public class c implements d {

    /**
     * Unset series fall back to this fixed five-colour cycle, whereas the library's renderer looks
     * up series paint through the plot's drawing supplier.
     */
    private static final int[] DEFAULT_COLORS = {Color.BLUE, Color.RED, Color.GREEN, Color.MAGENTA, Color.CYAN};

    private final List<SolidColor> seriesPaints = new ArrayList<SolidColor>();
    private org.afree.a.f.d positiveItemLabelPosition;
    private org.afree.a.f.d negativeItemLabelPosition;
    private boolean shadowsVisible = true;
    private boolean drawBarOutline = false;
    private b barPainter = new g();
    /**
     * Base and minimum bar length stay at zero in this stub, while the library's renderer has
     * setters for both, with zero as the default.
     */
    private final double base = 0.0;
    private final double minimumBarLength = 0.0;
    private org.afree.a.f.a_2 itemLabelGenerator;
    private boolean itemLabelsVisible = false;
    /** The range axis of the dataset being drawn, set by initialise. */
    private org.afree.a.b.u rangeAxis;

    public c() {
    }

    /** setPositiveItemLabelPosition */
    public void a(org.afree.a.f.d position) {
        positiveItemLabelPosition = position;
    }

    /** setNegativeItemLabelPosition */
    public void b(org.afree.a.f.d position) {
        negativeItemLabelPosition = position;
    }

    /** setShadowVisible */
    public void a(boolean visible) {
        shadowsVisible = visible;
    }

    /** setDrawBarOutline */
    public void b(boolean draw) {
        drawBarOutline = draw;
    }

    /** setBarPainter */
    public void a(b painter) {
        barPainter = painter;
    }

    /** setSeriesPaint */
    @Override
    public void a(int series, SolidColor paint) {
        while (seriesPaints.size() <= series) {
            seriesPaints.add(null);
        }
        seriesPaints.set(series, paint);
    }

    public int getSeriesColor(int series) {
        SolidColor paint = series < seriesPaints.size() ? seriesPaints.get(series) : null;
        return paint != null ? paint.getColor() : DEFAULT_COLORS[series % DEFAULT_COLORS.length];
    }

    boolean isDrawBarOutline() {
        return drawBarOutline;
    }

    /** getBase */
    public double o() {
        return base;
    }

    /** getMinimumBarLength */
    public double s() {
        return minimumBarLength;
    }

    /** getShadowsVisible */
    public boolean w() {
        return shadowsVisible;
    }

    /** getBarPainter */
    public b v() {
        return barPainter;
    }

    /** getItemLabelGenerator */
    public org.afree.a.f.a_2 k(int row, int column) {
        // Row and column are ignored here, while the library checks a per-series generator or
        // visibility flag before the default one.
        return itemLabelGenerator;
    }

    /** isItemLabelVisible */
    public boolean e(int row, int column) {
        return itemLabelsVisible;
    }

    /** getPassCount */
    @Override
    public int f() {
        return 1;
    }

    /** initialise: works out the visible series and the bar width for this draw. */
    @Override
    public e a(Canvas canvas, RectShape dataArea, org.afree.a.g.c plot, int datasetIndex, org.afree.a.g.m info) {
        e state = new e(info);
        org.afree.b.a.a_2 dataset = plot.g(datasetIndex);
        org.afree.a.b.g domainAxis = plot.h(datasetIndex);
        rangeAxis = plot.i(datasetIndex);
        int seriesCount = dataset == null ? 0 : dataset.a();
        int categoryCount = dataset == null ? 0 : dataset.b();
        state.setVisibleSeriesCount(seriesCount);
        state.setCategoryCount(categoryCount);
        if (domainAxis != null && seriesCount > 0) {
            // The category width is split evenly between the series, with no item margin or
            // maximum bar width, both of which the library's renderer applies.
            state.setBarWidth(domainAxis.getCategoryWidth(categoryCount, dataArea, plot.e()) / seriesCount);
        }
        return state;
    }

    /** calculateBarW0: the coordinate where the bar of a visible series starts inside its category. */
    public double a(org.afree.a.g.c plot, org.afree.a.g.l orientation, RectShape dataArea,
            org.afree.a.b.g domainAxis, e state, int row, int column) {
        org.afree.c.g edge = plot.e();
        double start = domainAxis.getCategoryStart(column, state.getCategoryCount(), dataArea, edge);
        double width = domainAxis.getCategoryWidth(state.getCategoryCount(), dataArea, edge);
        return start + (width - state.getVisibleSeriesCount() * state.b()) / 2 + row * state.b();
    }

    /** calculateBarL0L1: the two ends of the bar for a value, clipped to the axis range; null when the
     *  bar lies wholly outside it. */
    public double[] a(double value) {
        double lclip = rangeAxis.getLowerBound();
        double uclip = rangeAxis.getUpperBound();
        double barBase = base;
        if (uclip <= barBase) {
            if (value >= uclip) {
                return null;
            }
            barBase = uclip;
            value = Math.max(value, lclip);
        } else if (lclip <= barBase) {
            value = Math.max(Math.min(value, uclip), lclip);
        } else {
            if (value <= lclip) {
                return null;
            }
            barBase = lclip;
            value = Math.min(value, uclip);
        }
        return new double[] {Math.min(barBase, value), Math.max(barBase, value)};
    }

    /** drawItem: one bar from the base to the value. */
    @Override
    public void a(Canvas canvas, e state, RectShape dataArea, org.afree.a.g.c plot,
            org.afree.a.b.g domainAxis, org.afree.a.b.u rangeAxis, org.afree.b.a.a_2 dataset,
            int row, int column, int pass) {
        int visibleRow = state.a(row);
        if (visibleRow < 0) {
            return;
        }
        Number number = dataset.a(row, column);
        if (number == null) {
            return;
        }
        double value = number.doubleValue();
        org.afree.a.g.l orientation = plot.b();
        double barW0 = a(plot, orientation, dataArea, domainAxis, state, visibleRow, column);
        double[] ends = a(value);
        if (ends == null) {
            return;
        }
        org.afree.c.g rangeEdge = plot.h();
        double t0 = rangeAxis.a(ends[0], dataArea, rangeEdge);
        double t1 = rangeAxis.a(ends[1], dataArea, rangeEdge);
        double low = Math.min(t0, t1);
        double length = Math.max(Math.abs(t1 - t0), minimumBarLength);
        boolean positive = value >= base;
        boolean inverted = rangeAxis.L();
        org.afree.c.g barBase;
        if (orientation == org.afree.a.g.l.a) {
            // the bar grows away from its base edge
            barBase = positive != inverted ? org.afree.c.g.c : org.afree.c.g.d;
            if (barBase == org.afree.c.g.d) {
                low = Math.max(t0, t1) - length;
            }
        } else {
            barBase = positive != inverted ? org.afree.c.g.b : org.afree.c.g.a;
            if (barBase == org.afree.c.g.b) {
                low = Math.max(t0, t1) - length;
            }
        }
        RectShape bar = orientation == org.afree.a.g.l.a
                ? new RectShape(low, barW0, length, state.b())
                : new RectShape(barW0, low, state.b(), length);
        if (w()) {
            v().a(canvas, this, row, column, bar, barBase, true);
        }
        v().a(canvas, this, row, column, bar, barBase);
        org.afree.a.f.a_2 generator = k(row, column);
        if (generator != null && e(row, column)) {
            a(canvas, dataset, row, column, plot, generator, bar, value < 0.0);
        }
        a(state.c(), dataset.a(row), dataset.b(column), value, plot.a(dataset),
                barW0 + state.b() / 2, value >= base ? Math.max(t0, t1) : Math.min(t0, t1), orientation);
        org.afree.a.d.f entities = state.a();
        if (entities != null) {
            a(entities, dataset, row, column, bar);
        }
    }

    /** drawItemLabel: the generator's text at the item label position for the bar. */
    public void a(Canvas canvas, org.afree.b.a.a_2 dataset, int row, int column, org.afree.a.g.c plot,
            org.afree.a.f.a_2 generator, RectShape bar, boolean negative) {
        String label = generator.a(dataset, row, column);
        org.afree.a.f.d position = negative ? negativeItemLabelPosition : positiveItemLabelPosition;
        if (label == null || position == null) {
            return;
        }
        float[] point = position.getItemAnchor().point(bar);
        // The label uses a fixed black paint and 12-pixel size, whereas the library takes the
        // renderer's item label paint and font.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(12);
        position.getTextAnchor().draw(canvas, label, point[0], point[1], paint);
    }

    /** updateCrosshairValues: transX is the category coordinate, transY the value coordinate. */
    public void a(org.afree.a.g.a_2 crosshairState, Comparable rowKey, Comparable columnKey, double value,
            int datasetIndex, double transX, double transY, org.afree.a.g.l orientation) {
        if (crosshairState != null) {
            crosshairState.update(rowKey, columnKey, value, datasetIndex, transX, transY, orientation);
        }
    }

    /** addItemEntity */
    public void a(org.afree.a.d.f entities, org.afree.b.a.a_2 dataset, int row, int column, RectShape bar) {
        entities.add(bar, dataset.a(row), dataset.b(column));
    }
}
