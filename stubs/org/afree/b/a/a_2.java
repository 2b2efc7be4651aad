// Stands for the chart library's category dataset (obfuscated org.afree.b.a.a_2): a table of values
// with row (series) keys and column (category) keys.
package org.afree.b.a;

public interface a_2 {

    /** The value at (row, column), or null. */
    Number a(int row, int column);

    /** Row count. */
    int a();

    /** Column count. */
    int b();

    /** Row key. */
    Comparable a(int row);

    /** Column key. */
    Comparable b(int column);
}
