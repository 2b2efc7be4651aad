// Stands for the chart library's font (org.afree.graphics.geom.Font): family name, Typeface style and
// size in pixels, applied to an android Paint when text is drawn.
package org.afree.graphics.geom;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {

    private final String name;
    private final int style;
    private final int size;

    public Font(String name, int style, int size) {
        this.name = name;
        this.style = style;
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    /** Sets the paint's typeface and text size from this font. */
    public void applyTo(Paint paint) {
        paint.setTypeface(Typeface.create(name, style));
        paint.setTextSize(size);
    }
}
