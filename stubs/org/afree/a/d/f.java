// Stands for the chart library's entity collection (obfuscated org.afree.a.d.f): the drawn bars with
// their keys, collected while a chart is drawn with rendering info.
package org.afree.a.d;

import java.util.ArrayList;
import java.util.List;

import org.afree.graphics.geom.RectShape;

public class f {

    private final List<RectShape> areas = new ArrayList<RectShape>();
    private final List<Comparable> rowKeys = new ArrayList<Comparable>();
    private final List<Comparable> columnKeys = new ArrayList<Comparable>();

    public void add(RectShape area, Comparable rowKey, Comparable columnKey) {
        areas.add(area);
        rowKeys.add(rowKey);
        columnKeys.add(columnKey);
    }

    public int getCount() {
        return areas.size();
    }
}
