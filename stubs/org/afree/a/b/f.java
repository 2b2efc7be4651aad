// Stands for the chart library's category anchor (obfuscated org.afree.a.b.f): the point of a
// category's band used as its coordinate. a = start, b = middle, c = end.
package org.afree.a.b;

public enum f {
    a, b, c
}
