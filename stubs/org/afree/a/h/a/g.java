// Stands for the chart library's standard bar painter (obfuscated org.afree.a.h.a.g): fills a bar
// with its series colour, optionally outlines it, and draws a grey offset shadow.
package org.afree.a.h.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.afree.graphics.geom.RectShape;

public class g implements b {

    private static final float SHADOW_OFFSET = 4f;

    public g() {
    }

    @Override
    public void a(Canvas canvas, c renderer, int row, int column, RectShape bar, org.afree.c.g base, boolean pegShadow) {
        float left = (float) bar.getX() + SHADOW_OFFSET;
        float top = (float) bar.getY() + SHADOW_OFFSET;
        float right = (float) bar.getMaxX() + SHADOW_OFFSET;
        float bottom = (float) bar.getMaxY() + SHADOW_OFFSET;
        if (pegShadow) {
            if (base == org.afree.c.g.c) {
                left = (float) bar.getX();
            } else if (base == org.afree.c.g.d) {
                right = (float) bar.getMaxX();
            } else if (base == org.afree.c.g.a) {
                top = (float) bar.getY();
            } else {
                bottom = (float) bar.getMaxY();
            }
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // The shadow paint and the 4-pixel offset are fixed here, whereas the library's painter
        // reads the renderer's shadow paint and offsets.
        paint.setColor(Color.argb(128, 128, 128, 128));
        canvas.drawRect(new RectF(left, top, right, bottom), paint);
    }

    @Override
    public void a(Canvas canvas, c renderer, int row, int column, RectShape bar, org.afree.c.g base) {
        RectF rect = new RectF((float) bar.getX(), (float) bar.getY(), (float) bar.getMaxX(), (float) bar.getMaxY());
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getSeriesColor(row));
        canvas.drawRect(rect, paint);
        if (renderer.isDrawBarOutline()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(1f);
            canvas.drawRect(rect, paint);
        }
    }
}
