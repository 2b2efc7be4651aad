// Stands for the chart library's category crosshair state (obfuscated org.afree.a.g.a_2): keeps the
// item drawn nearest to an anchor point, when an anchor is set.
package org.afree.a.g;

public class a_2 {

    private final double anchorX;
    private final double anchorY;
    private double bestDistance = Double.POSITIVE_INFINITY;
    private Comparable rowKey;
    private Comparable columnKey;
    private double value = Double.NaN;
    private int datasetIndex = -1;

    /** No anchor: nothing is kept. */
    public a_2() {
        this(Double.NaN, Double.NaN);
    }

    public a_2(double anchorX, double anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    /** transX is the category coordinate, transY the value coordinate. */
    public void update(Comparable rowKey, Comparable columnKey, double value, int datasetIndex,
            double transX, double transY, l orientation) {
        if (Double.isNaN(anchorX) || Double.isNaN(anchorY)) {
            return;
        }
        double x = orientation == l.a ? transY : transX;
        double y = orientation == l.a ? transX : transY;
        double distance = (x - anchorX) * (x - anchorX) + (y - anchorY) * (y - anchorY);
        if (distance < bestDistance) {
            bestDistance = distance;
            this.rowKey = rowKey;
            this.columnKey = columnKey;
            this.value = value;
            this.datasetIndex = datasetIndex;
        }
    }

    public Comparable getRowKey() {
        return rowKey;
    }

    public Comparable getColumnKey() {
        return columnKey;
    }

    public double getValue() {
        return value;
    }

    public int getDatasetIndex() {
        return datasetIndex;
    }
}
