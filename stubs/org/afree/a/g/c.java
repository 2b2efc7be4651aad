// Stands for the chart library's category plot (obfuscated org.afree.a.g.c): holds datasets with
// their renderers and axes, lays out the data area inside the axes, draws gridlines, zero baseline,
// axis lines and outline, and has each renderer draw its dataset. Subclasses (the app's
// WeekGridPlot) override render.
package org.afree.a.g;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathEffect;

import java.util.ArrayList;
import java.util.List;

import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.RectShape;

public class c {

    private static final int DOMAIN_GRIDLINES = 0;
    private static final int RANGE_GRIDLINES = 1;
    private static final int RANGE_ZERO_BASELINE = 2;
    private static final int AXIS_LINES = 3;

    /** Order in which columns are drawn. */
    protected org.afree.d.k f_4 = org.afree.d.k.a;
    /** Order in which rows are drawn. */
    protected org.afree.d.k g_4 = org.afree.d.k.a;

    private final List<org.afree.b.a.a_2> datasets = new ArrayList<org.afree.b.a.a_2>();
    private final List<org.afree.a.b.g> domainAxes = new ArrayList<org.afree.a.b.g>();
    private final List<org.afree.a.b.u> rangeAxes = new ArrayList<org.afree.a.b.u>();
    private final List<org.afree.a.h.a.d> renderers = new ArrayList<org.afree.a.h.a.d>();
    private l orientation = l.b;
    private final org.afree.a.b.f domainGridlineAnchor = org.afree.a.b.f.b;

    private final boolean[] lineVisible = {false, true, false, false};
    private final int[] lineColor = {Color.LTGRAY, Color.LTGRAY, Color.DKGRAY, Color.GRAY};
    private final PathEffect[] lineEffect = new PathEffect[4];
    private boolean outlineVisible = true;
    private int outlineColor = Color.GRAY;
    private float outlineWidth = 1f;

    public c() {
    }

    public c(org.afree.b.a.a_2 dataset, org.afree.a.b.g domainAxis, org.afree.a.b.u rangeAxis,
            org.afree.a.h.a.d renderer) {
        set(datasets, 0, dataset);
        set(domainAxes, 0, domainAxis);
        set(rangeAxes, 0, rangeAxis);
        set(renderers, 0, renderer);
    }

    private static <T> void set(List<T> list, int index, T item) {
        while (list.size() <= index) {
            list.add(null);
        }
        list.set(index, item);
    }

    private static <T> T get(List<T> list, int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    // ---- orientation, edges, anchor

    /** getOrientation */
    public l b() {
        return orientation;
    }

    /** setOrientation */
    public void a(l orientation) {
        this.orientation = orientation;
    }

    /** getDomainAxisEdge: left for horizontal plots, bottom for vertical ones. */
    public org.afree.c.g e() {
        return orientation == l.a ? org.afree.c.g.c : org.afree.c.g.b;
    }

    /** getRangeAxisEdge: bottom for horizontal plots, left for vertical ones. */
    public org.afree.c.g h() {
        return orientation == l.a ? org.afree.c.g.b : org.afree.c.g.c;
    }

    /** Edge of the range axis with the given index: the secondary ones alternate to the far side. */
    private org.afree.c.g rangeAxisEdge(int index) {
        // Secondary axes at odd indexes go opposite the primary, and those at even indexes share
        // its side; the library puts every secondary range axis that has no set location on the
        // side opposite the primary.
        return index % 2 == 0 ? h() : h().opposite();
    }

    /** getDomainGridlinePosition */
    public org.afree.a.b.f n() {
        return domainGridlineAnchor;
    }

    // ---- datasets, axes, renderers

    /** getDomainAxis */
    public org.afree.a.b.g c() {
        return get(domainAxes, 0);
    }

    /** getRangeAxis */
    public org.afree.a.b.u g() {
        return get(rangeAxes, 0);
    }

    /** getRenderer */
    public org.afree.a.h.a.d k() {
        return get(renderers, 0);
    }

    /** getDataset */
    public org.afree.b.a.a_2 g(int index) {
        return get(datasets, index);
    }

    /** getRenderer(index) */
    public org.afree.a.h.a.d j(int index) {
        return get(renderers, index);
    }

    /** getDomainAxisForDataset: the axis with the dataset's index, else the primary one. */
    public org.afree.a.b.g h(int index) {
        org.afree.a.b.g axis = get(domainAxes, index);
        return axis != null ? axis : c();
    }

    /** getRangeAxisForDataset: the axis with the dataset's index, else the primary one. */
    public org.afree.a.b.u i(int index) {
        org.afree.a.b.u axis = get(rangeAxes, index);
        return axis != null ? axis : g();
    }

    /** setRangeAxis(index, axis) */
    public void a(int index, org.afree.a.b.u axis) {
        set(rangeAxes, index, axis);
    }

    /** indexOf: the index of a dataset, or -1. */
    public int a(org.afree.b.a.a_2 dataset) {
        return datasets.indexOf(dataset);
    }

    public int getDatasetCount() {
        return datasets.size();
    }

    // ---- lines: a = domain gridlines, b = range gridlines, c = range zero baseline,
    //      d = axis lines, e = outline

    public void a(boolean visible) {
        lineVisible[DOMAIN_GRIDLINES] = visible;
    }

    public void b(boolean visible) {
        lineVisible[RANGE_GRIDLINES] = visible;
    }

    public void c(boolean visible) {
        lineVisible[RANGE_ZERO_BASELINE] = visible;
    }

    public void d(boolean visible) {
        lineVisible[AXIS_LINES] = visible;
    }

    public void e(boolean visible) {
        outlineVisible = visible;
    }

    /**
     * A null paint throws a NullPointerException here; the library's setter rejects null with an
     * IllegalArgumentException.
     */
    public void a(SolidColor paint) {
        lineColor[DOMAIN_GRIDLINES] = paint.getColor();
    }

    public void b(SolidColor paint) {
        lineColor[RANGE_GRIDLINES] = paint.getColor();
    }

    public void c(SolidColor paint) {
        lineColor[RANGE_ZERO_BASELINE] = paint.getColor();
    }

    public void d(SolidColor paint) {
        lineColor[AXIS_LINES] = paint.getColor();
    }

    public void e(SolidColor paint) {
        outlineColor = paint.getColor();
    }

    public void a(PathEffect effect) {
        lineEffect[DOMAIN_GRIDLINES] = effect;
    }

    public void b(PathEffect effect) {
        lineEffect[RANGE_GRIDLINES] = effect;
    }

    public void c(PathEffect effect) {
        lineEffect[RANGE_ZERO_BASELINE] = effect;
    }

    public void d(PathEffect effect) {
        lineEffect[AXIS_LINES] = effect;
    }

    /** setOutlineStroke: outline width in pixels. */
    public void a(float width) {
        outlineWidth = width;
    }

    // ---- drawing

    /** render: draws one dataset with its renderer. False when there is nothing to draw. */
    public boolean a(Canvas canvas, RectShape dataArea, int index, m info, a_2 crosshairState) {
        org.afree.b.a.a_2 dataset = g(index);
        org.afree.a.h.a.d renderer = j(index);
        if (org.afree.b.b.f.a(dataset) || renderer == null) {
            return false;
        }
        org.afree.a.b.g domainAxis = h(index);
        org.afree.a.b.u rangeAxis = i(index);
        org.afree.a.h.a.e state = renderer.a(canvas, dataArea, this, index, info);
        state.a(crosshairState);
        int rows = dataset.a();
        int columns = dataset.b();
        for (int pass = 0; pass < renderer.f(); pass++) {
            for (int ci = 0; ci < columns; ci++) {
                int column = f_4 == org.afree.d.k.a ? ci : columns - 1 - ci;
                for (int ri = 0; ri < rows; ri++) {
                    int row = g_4 == org.afree.d.k.a ? ri : rows - 1 - ri;
                    renderer.a(canvas, state, dataArea, this, domainAxis, rangeAxis, dataset, row, column, pass);
                }
            }
        }
        return true;
    }

    /** Draws the whole plot (axes, lines and data) into the area. */
    public void draw(Canvas canvas, RectShape area, m info) {
        for (int axisIndex = 0; axisIndex < rangeAxes.size(); axisIndex++) {
            fitRange(rangeAxes.get(axisIndex));
        }

        // space outside the data area, by edge: top, bottom, left, right
        double[] space = new double[4];
        org.afree.a.b.g domainAxis = c();
        if (domainAxis != null) {
            space[e().ordinal()] += domainAxis.reserveSpace(g(0), e());
        }
        for (int axisIndex = 0; axisIndex < rangeAxes.size(); axisIndex++) {
            org.afree.a.b.u axis = rangeAxes.get(axisIndex);
            if (axis != null) {
                space[rangeAxisEdge(axisIndex).ordinal()] += axis.reserveSpace(rangeAxisEdge(axisIndex));
            }
        }
        // No plot background is filled behind the data area, unlike the library's plot, which
        // paints its background before it draws gridlines and data.
        RectShape dataArea = new RectShape(area.getX() + space[2], area.getY() + space[0],
                area.getWidth() - space[2] - space[3], area.getHeight() - space[0] - space[1]);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);

        org.afree.b.a.a_2 dataset = g(0);
        if (lineVisible[DOMAIN_GRIDLINES] && domainAxis != null && dataset != null) {
            linePaint(paint, DOMAIN_GRIDLINES);
            for (int column = 0; column < dataset.b(); column++) {
                drawLineAcross(canvas, domainAxis.a(n(), column, dataset.b(), dataArea, e()), e(), dataArea, paint);
            }
        }
        org.afree.a.b.u rangeAxis = g();
        if (lineVisible[RANGE_GRIDLINES] && rangeAxis != null) {
            linePaint(paint, RANGE_GRIDLINES);
            for (double tick : rangeAxis.getTickValues()) {
                drawLineAcross(canvas, rangeAxis.a(tick, dataArea, h()), h(), dataArea, paint);
            }
        }

        a_2 crosshairState = new a_2();
        // Datasets are drawn from index 0 upwards, so later ones cover earlier ones; the library's
        // category plot defaults to reverse rendering order, which draws the highest index first
        // so the primary dataset ends on top.
        for (int index = 0; index < datasets.size(); index++) {
            a(canvas, dataArea, index, info, crosshairState);
        }

        if (lineVisible[RANGE_ZERO_BASELINE] && rangeAxis != null
                && rangeAxis.getLowerBound() <= 0 && rangeAxis.getUpperBound() >= 0) {
            linePaint(paint, RANGE_ZERO_BASELINE);
            drawLineAcross(canvas, rangeAxis.a(0, dataArea, h()), h(), dataArea, paint);
        }
        if (lineVisible[AXIS_LINES]) {
            linePaint(paint, AXIS_LINES);
            if (domainAxis != null) {
                drawEdgeLine(canvas, e(), dataArea, paint);
            }
            for (int axisIndex = 0; axisIndex < rangeAxes.size(); axisIndex++) {
                if (rangeAxes.get(axisIndex) != null) {
                    drawEdgeLine(canvas, rangeAxisEdge(axisIndex), dataArea, paint);
                }
            }
        }
        if (outlineVisible) {
            paint.setColor(outlineColor);
            paint.setPathEffect(null);
            paint.setStrokeWidth(outlineWidth);
            canvas.drawRect((float) dataArea.getX(), (float) dataArea.getY(),
                    (float) dataArea.getMaxX(), (float) dataArea.getMaxY(), paint);
        }

        if (domainAxis != null) {
            domainAxis.draw(canvas, dataset, dataArea, e());
        }
        for (int axisIndex = 0; axisIndex < rangeAxes.size(); axisIndex++) {
            org.afree.a.b.u axis = rangeAxes.get(axisIndex);
            if (axis != null) {
                axis.draw(canvas, dataArea, rangeAxisEdge(axisIndex));
            }
        }
    }

    /** Fits an automatic axis range to the values of the datasets drawn against the axis. */
    private void fitRange(org.afree.a.b.u axis) {
        if (axis == null) {
            return;
        }
        // The range is fitted to raw item values only, so stacked totals are not counted; the
        // library asks each renderer for its range bounds, and for stacked renderers those cover
        // the summed values.
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (int index = 0; index < datasets.size(); index++) {
            org.afree.b.a.a_2 dataset = datasets.get(index);
            if (dataset == null || i(index) != axis) {
                continue;
            }
            for (int row = 0; row < dataset.a(); row++) {
                for (int column = 0; column < dataset.b(); column++) {
                    Number value = dataset.a(row, column);
                    if (value != null) {
                        min = Math.min(min, value.doubleValue());
                        max = Math.max(max, value.doubleValue());
                    }
                }
            }
        }
        if (min <= max) {
            axis.fitRange(min, max);
        }
    }

    private void linePaint(Paint paint, int line) {
        paint.setColor(lineColor[line]);
        paint.setPathEffect(lineEffect[line]);
        paint.setStrokeWidth(1f);
    }

    /** A line across the data area at coordinate pos along an axis on the given edge. */
    private static void drawLineAcross(Canvas canvas, double pos, org.afree.c.g edge, RectShape dataArea, Paint paint) {
        if (edge.isLeftOrRight()) {
            canvas.drawLine((float) dataArea.getX(), (float) pos, (float) dataArea.getMaxX(), (float) pos, paint);
        } else {
            canvas.drawLine((float) pos, (float) dataArea.getY(), (float) pos, (float) dataArea.getMaxY(), paint);
        }
    }

    /** The line along one edge of the data area. */
    private static void drawEdgeLine(Canvas canvas, org.afree.c.g edge, RectShape dataArea, Paint paint) {
        float x0 = (float) dataArea.getX();
        float y0 = (float) dataArea.getY();
        float x1 = (float) dataArea.getMaxX();
        float y1 = (float) dataArea.getMaxY();
        if (edge == org.afree.c.g.a) {
            canvas.drawLine(x0, y0, x1, y0, paint);
        } else if (edge == org.afree.c.g.b) {
            canvas.drawLine(x0, y1, x1, y1, paint);
        } else if (edge == org.afree.c.g.c) {
            canvas.drawLine(x0, y0, x0, y1, paint);
        } else {
            canvas.drawLine(x1, y0, x1, y1, paint);
        }
    }
}
