// Stands for the chart library's sort order (obfuscated org.afree.d.k): a = ascending.
package org.afree.d;

public enum k {
    a
}
