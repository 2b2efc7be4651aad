// Stands for the chart library's dataset utilities (obfuscated org.afree.b.b.f).
package org.afree.b.b;

public class f {

    /** isEmptyOrNull: true for null, for no rows or columns, and when every value is null. */
    public static boolean a(org.afree.b.a.a_2 dataset) {
        if (dataset == null) {
            return true;
        }
        for (int row = 0; row < dataset.a(); row++) {
            for (int column = 0; column < dataset.b(); column++) {
                if (dataset.a(row, column) != null) {
                    return false;
                }
            }
        }
        return true;
    }
}
