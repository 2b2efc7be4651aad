// Stands for the chart library's rectangle edge (obfuscated org.afree.c.g): a = top, b = bottom,
// c = left, d = right.
package org.afree.c;

public enum g {
    a, b, c, d;

    public boolean isLeftOrRight() {
        return this == c || this == d;
    }

    public g opposite() {
        switch (this) {
            case a: return b;
            case b: return a;
            case c: return d;
            default: return c;
        }
    }

    /** The text anchor for a label placed just outside this edge of an area. */
    public l outsideAnchor() {
        switch (this) {
            case a: return l.n;
            case b: return l.b;
            case c: return l.i;
            default: return l.g;
        }
    }
}
