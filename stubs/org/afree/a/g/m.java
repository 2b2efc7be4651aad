// Stands for the chart library's plot rendering info (obfuscated org.afree.a.g.m): holds the entity
// collection filled while drawing.
package org.afree.a.g;

public class m {

    private final org.afree.a.d.f entities = new org.afree.a.d.f();

    public org.afree.a.d.f getEntities() {
        return entities;
    }
}
