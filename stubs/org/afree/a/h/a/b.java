// Part of the chart stand-in: the bar painter type of the obfuscated bar renderer (org.afree.a.h.a.c),
// which fills a bar and its shadow.
package org.afree.a.h.a;

import android.graphics.Canvas;

import org.afree.graphics.geom.RectShape;

public interface b {

    /** paintBarShadow; pegShadow keeps the shadow's base side on the bar's base. */
    void a(Canvas canvas, c renderer, int row, int column, RectShape bar, org.afree.c.g base, boolean pegShadow);

    /** paintBar */
    void a(Canvas canvas, c renderer, int row, int column, RectShape bar, org.afree.c.g base);
}
