// Stands for the chart library's item label anchor (obfuscated org.afree.a.f.c): a clock position just
// outside a bar. p = 3 o'clock, s = 6 o'clock, v = 9 o'clock, y = 12 o'clock.
package org.afree.a.f;

import org.afree.graphics.geom.RectShape;

public enum c {
    p, s, v, y;

    private static final double OFFSET = 2.0;

    /** The anchor point for a bar: x then y. */
    public float[] point(RectShape bar) {
        switch (this) {
            case p: return new float[] {(float) (bar.getMaxX() + OFFSET), (float) bar.getCenterY()};
            case s: return new float[] {(float) bar.getCenterX(), (float) (bar.getMaxY() + OFFSET)};
            case v: return new float[] {(float) (bar.getX() - OFFSET), (float) bar.getCenterY()};
            default: return new float[] {(float) bar.getCenterX(), (float) (bar.getY() - OFFSET)};
        }
    }
}
