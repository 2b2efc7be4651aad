// Stands for the chart library's category item label generator (obfuscated org.afree.a.f.a_2).
package org.afree.a.f;

public interface a_2 {

    /** The label text for one item, or null for none. */
    String a(org.afree.b.a.a_2 dataset, int row, int column);
}
