// Stands for the chart library's text anchor (obfuscated org.afree.c.l): the point of a text line that
// is placed on the given coordinates. b = top centre, g = centre left, i = centre right,
// n = bottom centre.
package org.afree.c;

import android.graphics.Canvas;
import android.graphics.Paint;

public enum l {
    b(0, -1), g(-1, 0), i(1, 0), n(0, 1);

    /** -1 left, 0 centre, 1 right. */
    private final int horizontal;
    /** -1 top, 0 centre, 1 bottom. */
    private final int vertical;

    l(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    /** Draws text so that this anchor point of it lies on (x, y). */
    public void draw(Canvas canvas, String text, float x, float y, Paint paint) {
        float width = paint.measureText(text);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float left = horizontal < 0 ? x : horizontal == 0 ? x - width / 2 : x - width;
        float baseline = vertical < 0 ? y - fm.ascent : vertical == 0 ? y - (fm.ascent + fm.descent) / 2 : y - fm.descent;
        canvas.drawText(text, left, baseline, paint);
    }
}
