// Stands for the chart library's number tick unit (obfuscated org.afree.a.b.o): tick spacing and the
// format of tick labels.
package org.afree.a.b;

import java.text.NumberFormat;

public class o {

    private final double size;
    private final NumberFormat format;

    public o(double size, NumberFormat format) {
        this.size = size;
        this.format = format;
    }

    public double getSize() {
        return size;
    }

    public String valueToString(double value) {
        return format.format(value);
    }
}
