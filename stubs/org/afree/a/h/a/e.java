// Stands for the chart library's category item renderer state (obfuscated org.afree.a.h.a.e): what
// a renderer works out once per draw (visible series, bar width) and carries between items.
package org.afree.a.h.a;

public class e {

    private final org.afree.a.g.m info;
    private int visibleSeriesCount;
    private int categoryCount;
    private double barWidth;
    private org.afree.a.g.a_2 crosshairState;

    public e(org.afree.a.g.m info) {
        this.info = info;
    }

    /** The index of a series among the visible ones, or -1 when it is not drawn. */
    public int a(int series) {
        return series >= 0 && series < visibleSeriesCount ? series : -1;
    }

    /** getBarWidth */
    public double b() {
        return barWidth;
    }

    /** getCrosshairState */
    public org.afree.a.g.a_2 c() {
        return crosshairState;
    }

    /** setCrosshairState */
    public void a(org.afree.a.g.a_2 state) {
        crosshairState = state;
    }

    /** getEntityCollection: null when drawing without rendering info. */
    public org.afree.a.d.f a() {
        return info == null ? null : info.getEntities();
    }

    int getVisibleSeriesCount() {
        return visibleSeriesCount;
    }

    void setVisibleSeriesCount(int count) {
        visibleSeriesCount = count;
    }

    int getCategoryCount() {
        return categoryCount;
    }

    void setCategoryCount(int count) {
        categoryCount = count;
    }

    void setBarWidth(double width) {
        barWidth = width;
    }
}
