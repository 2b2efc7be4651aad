// Stands for the chart library's category axis (obfuscated org.afree.a.b.g): splits its edge of the
// data area into one band per category and labels each band with its column key.
package org.afree.a.b;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import org.afree.graphics.geom.Font;
import org.afree.graphics.geom.RectShape;

public class g {

    private static final double LOWER_MARGIN = 0.05;
    private static final double UPPER_MARGIN = 0.05;

    private final String label;
    private double categoryMargin = 0.2;
    private Font tickLabelFont = new Font("SansSerif", Typeface.NORMAL, 12);
    private final Font labelFont = new Font("SansSerif", Typeface.NORMAL, 12);

    public g(String label) {
        this.label = label;
    }

    /** setCategoryMargin: the share of the axis left as gaps between categories. */
    public void a(double margin) {
        categoryMargin = margin;
    }

    /** setTickLabelFont */
    public void a(Font font) {
        tickLabelFont = font;
    }

    /** The coordinate of a category's anchor point along the edge of the area. */
    public double a(f anchor, int category, int categoryCount, RectShape area, org.afree.c.g edge) {
        double start = getCategoryStart(category, categoryCount, area, edge);
        double width = getCategoryWidth(categoryCount, area, edge);
        if (anchor == f.a) {
            return start;
        }
        if (anchor == f.c) {
            return start + width;
        }
        return start + width / 2;
    }

    public double getCategoryWidth(int categoryCount, RectShape area, org.afree.c.g edge) {
        if (categoryCount <= 0) {
            return 0;
        }
        double gaps = categoryCount > 1 ? categoryMargin : 0;
        return length(area, edge) * (1 - LOWER_MARGIN - UPPER_MARGIN - gaps) / categoryCount;
    }

    public double getCategoryStart(int category, int categoryCount, RectShape area, org.afree.c.g edge) {
        double length = length(area, edge);
        double origin = edge.isLeftOrRight() ? area.getY() : area.getX();
        double gap = categoryCount > 1 ? length * categoryMargin / (categoryCount - 1) : 0;
        return origin + length * LOWER_MARGIN + category * (getCategoryWidth(categoryCount, area, edge) + gap);
    }

    private static double length(RectShape area, org.afree.c.g edge) {
        return edge.isLeftOrRight() ? area.getHeight() : area.getWidth();
    }

    /** Space the axis needs outside the data area on its edge. */
    public double reserveSpace(org.afree.b.a.a_2 dataset, org.afree.c.g edge) {
        Paint paint = Axes.textPaint(tickLabelFont);
        double ticks = 0;
        if (edge.isLeftOrRight()) {
            if (dataset != null) {
                for (int column = 0; column < dataset.b(); column++) {
                    ticks = Math.max(ticks, paint.measureText(String.valueOf(dataset.b(column))));
                }
            }
        } else {
            ticks = Axes.textHeight(paint);
        }
        return Axes.GAP + ticks + Axes.GAP + Axes.labelSpace(label, labelFont);
    }

    /** Draws the category labels (column keys) and the axis label. */
    public void draw(Canvas canvas, org.afree.b.a.a_2 dataset, RectShape dataArea, org.afree.c.g edge) {
        Paint paint = Axes.textPaint(tickLabelFont);
        double ticks = 0;
        if (dataset != null) {
            int count = dataset.b();
            for (int column = 0; column < count; column++) {
                String text = String.valueOf(dataset.b(column));
                Axes.drawTickLabel(canvas, text, a(f.b, column, count, dataArea, edge), dataArea, edge, paint);
                ticks = Math.max(ticks, edge.isLeftOrRight() ? paint.measureText(text) : Axes.textHeight(paint));
            }
        }
        Axes.drawAxisLabel(canvas, label, labelFont, dataArea, edge, Axes.GAP + ticks + Axes.GAP);
    }
}
