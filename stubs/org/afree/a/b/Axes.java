// Part of the chart stand-in (obfuscated org.afree.a.b axis package): text helpers shared by the
// category and value axes.
package org.afree.a.b;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.afree.graphics.geom.Font;
import org.afree.graphics.geom.RectShape;

final class Axes {

    /** Space between the data area, the tick labels and the axis label. */
    static final double GAP = 4.0;

    private Axes() {
    }

    static Paint textPaint(Font font) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        font.applyTo(paint);
        return paint;
    }

    static double textHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** Space an axis label takes beyond its tick labels (none for an empty label). */
    static double labelSpace(String label, Font font) {
        if (label == null || label.length() == 0) {
            return 0;
        }
        return textHeight(textPaint(font)) + GAP;
    }

    /** Draws a tick label at coordinate pos along the edge of the data area. */
    static void drawTickLabel(Canvas canvas, String text, double pos, RectShape dataArea,
            org.afree.c.g edge, Paint paint) {
        float x;
        float y;
        if (edge == org.afree.c.g.c) {
            x = (float) (dataArea.getX() - GAP);
            y = (float) pos;
        } else if (edge == org.afree.c.g.d) {
            x = (float) (dataArea.getMaxX() + GAP);
            y = (float) pos;
        } else if (edge == org.afree.c.g.a) {
            x = (float) pos;
            y = (float) (dataArea.getY() - GAP);
        } else {
            x = (float) pos;
            y = (float) (dataArea.getMaxY() + GAP);
        }
        edge.outsideAnchor().draw(canvas, text, x, y, paint);
    }

    /** Draws the axis label offset pixels outside the edge of the data area, turned on the sides. */
    static void drawAxisLabel(Canvas canvas, String label, Font font, RectShape dataArea,
            org.afree.c.g edge, double offset) {
        if (label == null || label.length() == 0) {
            return;
        }
        Paint paint = textPaint(font);
        if (edge.isLeftOrRight()) {
            float x = (float) (edge == org.afree.c.g.c ? dataArea.getX() - offset : dataArea.getMaxX() + offset);
            float y = (float) dataArea.getCenterY();
            canvas.save();
            canvas.rotate(-90, x, y);
            (edge == org.afree.c.g.c ? org.afree.c.l.n : org.afree.c.l.b).draw(canvas, label, x, y, paint);
            canvas.restore();
        } else {
            float x = (float) dataArea.getCenterX();
            float y = (float) (edge == org.afree.c.g.a ? dataArea.getY() - offset : dataArea.getMaxY() + offset);
            edge.outsideAnchor().draw(canvas, label, x, y, paint);
        }
    }
}
