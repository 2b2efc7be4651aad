// Stands for the chart library's solid colour paint (org.afree.graphics.SolidColor): one ARGB colour.
package org.afree.graphics;

public class SolidColor {

    private final int color;

    public SolidColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
