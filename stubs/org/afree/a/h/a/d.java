// Stands for the chart library's category item renderer (obfuscated org.afree.a.h.a.d): draws the
// items of a category dataset for a plot.
package org.afree.a.h.a;

import android.graphics.Canvas;

import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.RectShape;

public interface d {

    /** initialise: called once per dataset and draw, before the items are drawn. */
    e a(Canvas canvas, RectShape dataArea, org.afree.a.g.c plot, int datasetIndex, org.afree.a.g.m info);

    /** getPassCount */
    int f();

    /** setSeriesPaint */
    void a(int series, SolidColor paint);

    /** drawItem */
    void a(Canvas canvas, e state, RectShape dataArea, org.afree.a.g.c plot,
            org.afree.a.b.g domainAxis, org.afree.a.b.u rangeAxis, org.afree.b.a.a_2 dataset,
            int row, int column, int pass);
}
