// Stands for the chart library's number axis (obfuscated org.afree.a.b.m): a value axis with evenly
// spaced ticks, either of the tick unit given or of a size picked from the range.
package org.afree.a.b;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class m extends u {

    private static final int MAX_TICKS = 1000;

    private o tickUnit;

    public m(String label) {
        super(label);
    }

    /** setTickUnit */
    public void a(o unit) {
        tickUnit = unit;
    }

    private double tickSize() {
        if (tickUnit != null) {
            return tickUnit.getSize();
        }
        // about five ticks, on a 1, 2 or 5 step
        double rough = (getUpperBound() - getLowerBound()) / 5;
        double magnitude = Math.pow(10, Math.floor(Math.log10(rough)));
        double step = rough / magnitude;
        return (step <= 1 ? 1 : step <= 2 ? 2 : step <= 5 ? 5 : 10) * magnitude;
    }

    @Override
    public double[] getTickValues() {
        double size = tickSize();
        List<Double> ticks = new ArrayList<Double>();
        if (size > 0 && !Double.isInfinite(size) && !Double.isNaN(size)) {
            double first = Math.ceil(getLowerBound() / size);
            for (int i = 0; i < MAX_TICKS; i++) {
                double value = (first + i) * size;
                if (value > getUpperBound() + size * 1e-9) {
                    break;
                }
                ticks.add(value);
            }
        }
        double[] result = new double[ticks.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ticks.get(i);
        }
        return result;
    }

    @Override
    public String getTickLabel(double value) {
        if (tickUnit != null) {
            return tickUnit.valueToString(value);
        }
        return NumberFormat.getInstance().format(value);
    }
}
