// Stands for the chart library's rectangle insets (obfuscated org.afree.c.h): top, left, bottom,
// right space in pixels.
package org.afree.c;

import org.afree.graphics.geom.RectShape;

public class h {

    private final double top;
    private final double left;
    private final double bottom;
    private final double right;

    public h(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    /** The area left inside these insets. */
    public RectShape trim(RectShape area) {
        return new RectShape(area.getX() + left, area.getY() + top,
                area.getWidth() - left - right, area.getHeight() - top - bottom);
    }
}
