// Stands for the chart library's default category dataset (obfuscated org.afree.b.a.c). Keys keep
// the order they were first added in; adding a value for an existing (row, column) pair replaces it.
package org.afree.b.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class c implements a_2 {

    private final List<Comparable> rowKeys = new ArrayList<Comparable>();
    private final List<Comparable> columnKeys = new ArrayList<Comparable>();
    private final Map<Comparable, Map<Comparable, Number>> values = new HashMap<Comparable, Map<Comparable, Number>>();

    public c() {
    }

    /** addValue */
    public void a(Number value, Comparable rowKey, Comparable columnKey) {
        if (!rowKeys.contains(rowKey)) {
            rowKeys.add(rowKey);
            values.put(rowKey, new HashMap<Comparable, Number>());
        }
        if (!columnKeys.contains(columnKey)) {
            columnKeys.add(columnKey);
        }
        values.get(rowKey).put(columnKey, value);
    }

    @Override
    public Number a(int row, int column) {
        return values.get(rowKeys.get(row)).get(columnKeys.get(column));
    }

    @Override
    public int a() {
        return rowKeys.size();
    }

    @Override
    public int b() {
        return columnKeys.size();
    }

    @Override
    public Comparable a(int row) {
        return rowKeys.get(row);
    }

    @Override
    public Comparable b(int column) {
        return columnKeys.get(column);
    }
}
