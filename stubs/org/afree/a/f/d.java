// Stands for the chart library's item label position (obfuscated org.afree.a.f.d): where a bar's label
// goes (item label anchor) and which point of the text sits there (text anchor).
package org.afree.a.f;

public class d {

    final c itemAnchor;
    final org.afree.c.l textAnchor;

    public d(c itemAnchor, org.afree.c.l textAnchor) {
        this.itemAnchor = itemAnchor;
        this.textAnchor = textAnchor;
    }

    public c getItemAnchor() {
        return itemAnchor;
    }

    public org.afree.c.l getTextAnchor() {
        return textAnchor;
    }
}
