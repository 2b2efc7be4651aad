// Stands for the chart library's chart (obfuscated org.afree.a.a_2): a title, a plot and an optional
// legend, drawn on a background inside padding.
package org.afree.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.Font;
import org.afree.graphics.geom.RectShape;

/**
 * No overview precedes this class because its package line carries no number.
 */
public class a_2 {

    /** The default title font. */
    public static final Font a = new Font("SansSerif", Typeface.BOLD, 18);

    private static final float GAP = 4f;
    private static final float LEGEND_TEXT_SIZE = 12f;

    private final String title;
    private final Font titleFont;
    private final org.afree.a.g.c plot;
    private final boolean legend;
    private SolidColor background = new SolidColor(Color.WHITE);
    private org.afree.c.h padding = new org.afree.c.h(5, 5, 5, 5);

    public a_2(String title, Font titleFont, org.afree.a.g.c plot, boolean legend) {
        this.title = title;
        this.titleFont = titleFont;
        this.plot = plot;
        this.legend = legend;
    }

    /** setBackgroundPaint */
    public void a(SolidColor paint) {
        background = paint;
    }

    /** getPlot */
    public org.afree.a.g.c d() {
        return plot;
    }

    /** setPadding */
    public void a(org.afree.c.h padding) {
        this.padding = padding;
    }

    /** Draws the chart into the area of the canvas. */
    public void draw(Canvas canvas, RectShape area) {
        if (background != null) {
            Paint fill = new Paint();
            fill.setStyle(Paint.Style.FILL);
            fill.setColor(background.getColor());
            canvas.drawRect((float) area.getX(), (float) area.getY(), (float) area.getMaxX(), (float) area.getMaxY(), fill);
        }
        RectShape inner = padding.trim(area);
        if (title != null && title.length() > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            titleFont.applyTo(paint);
            Paint.FontMetrics fm = paint.getFontMetrics();
            org.afree.c.l.b.draw(canvas, title, (float) inner.getCenterX(), (float) inner.getY(), paint);
            double height = fm.descent - fm.ascent + GAP;
            inner = new RectShape(inner.getX(), inner.getY() + height, inner.getWidth(), inner.getHeight() - height);
        }
        if (legend) {
            inner = drawLegend(canvas, inner);
        }
        // The plot always gets null rendering info here, so no entities are collected; the
        // library's chart draw can take rendering info and pass plot info on to the plot.
        plot.draw(canvas, inner, null);
    }

    /** One line of series keys, each after a square of its colour, along the bottom of the area;
     *  returns the area left above it. */
    private RectShape drawLegend(Canvas canvas, RectShape area) {
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.BLACK);
        text.setTextSize(LEGEND_TEXT_SIZE);
        Paint.FontMetrics fm = text.getFontMetrics();
        float height = fm.descent - fm.ascent;
        float y = (float) area.getMaxY() - height;
        float x = (float) area.getX();
        Paint square = new Paint();
        square.setStyle(Paint.Style.FILL);
        for (int index = 0; index < plot.getDatasetCount(); index++) {
            org.afree.b.a.a_2 dataset = plot.g(index);
            org.afree.a.h.a.d renderer = plot.j(index);
            if (dataset == null) {
                continue;
            }
            // All keys go on one line with no wrapping, so a long legend runs past the right edge;
            // the library's legend title wraps its items onto more lines.
            for (int row = 0; row < dataset.a(); row++) {
                square.setColor(renderer instanceof org.afree.a.h.a.c
                        ? ((org.afree.a.h.a.c) renderer).getSeriesColor(row) : Color.BLACK);
                canvas.drawRect(x, y, x + height, y + height, square);
                x += height + GAP;
                String key = String.valueOf(dataset.a(row));
                org.afree.c.l.g.draw(canvas, key, x, y + height / 2, text);
                x += text.measureText(key) + 2 * GAP;
            }
        }
        return new RectShape(area.getX(), area.getY(), area.getWidth(), area.getHeight() - height - GAP);
    }
}
