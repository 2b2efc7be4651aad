// Stands for the chart library's plot orientation (obfuscated org.afree.a.g.l): a = horizontal (bars
// run left to right, categories down the left side), b = vertical.
package org.afree.a.g;

public enum l {
    a, b
}
