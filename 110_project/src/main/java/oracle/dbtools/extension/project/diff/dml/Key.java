/*
 * Names a set of key columns on a table with a string such as HR.EMP(ID,NAME), built once and then
 * cached. The constructor sorts the columns, so the same columns given in any order give equal
 * keys, which equal and compare by that string.
 */
package oracle.dbtools.extension.project.diff.dml;

import java.util.Arrays;

public class Key implements Comparable<Key> {
    final String fullTableName;
    final String[] columns;

    public Key(String fullTableName, String[] columns) {
        this.fullTableName = fullTableName;
        this.columns = columns;
        // Arrays.sort works in place, so the caller's array is reordered too.
        Arrays.sort(this.columns);
    }
    
    private String serialized = null;
    
    public String toString() {
        if (null != serialized)
            return serialized;
        serialized = fullTableName + "(";
        for (int col = 0; col < columns.length; col++) {
            if (0 < col)
                serialized += ",";
            serialized += columns[col];
        }
        serialized += ")";
        return serialized;
    }

    public boolean equals(Object obj) {
        Key cmp = (Key) obj;
        return compareTo(cmp) == 0;
    }

    @Override
    public int compareTo(Key o) {
        return toString().compareTo(o.toString());
    }
}
