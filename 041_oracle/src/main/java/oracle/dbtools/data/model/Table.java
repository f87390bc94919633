/*
 * Keeps an ordered list of Column objects plus a table name. The lookups walk the list from the
 * start and return the first match by position, trimmed name or source column name, or null or -1
 * when nothing matches. updateColumn copies attributes onto every column whose name matches
 * exactly. getColumns returns the live list, so changes made through it, as
 * GenericTable.setColumns makes, alter the table directly.
 */
package oracle.dbtools.data.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Table {

            /**
             * addColumn skips nulls and the array setter filters them out, but setColumns(List)
             * stores whatever list it is given.
             */
            private List<Column> columns = new ArrayList<Column>();
    private String        tablename;

    public Table() {
    }
    public void addColumn(final Column Column) {
        if (Column != null) {
            columns.add(Column);
        }
    }
    public List<Column> getColumns() {
        return columns;
    }

    public int getColumnCount() {
        return columns.size();
    }
    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    public void setColumns(final List<Column> columns) {
        this.columns = columns;
    }
    
    public void setColumns(final Column[] columns) {
        List<Column> cs = new ArrayList<Column>();
        for (int i = 0; i < columns.length; i++) {
            if(columns[i]!=null) cs.add(columns[i]);
        }
        setColumns(cs);
    }
    public String getTablename() {
        return tablename;
    }
    public void setTablename(final String name) {
        tablename = name;
    }
    
    /**
     * Returns null for an index at or past the end; a negative index still reaches List.get and
     * throws IndexOutOfBoundsException.
     */
    public Column getColumnByIndex(final int ind) {
        if (columns.size() > ind) {
            return columns.get(ind);
        }else {
            return null;
        }
    }
    
    /**
     * Both sides are trimmed and then compared case-sensitively, so " EMP " matches "EMP" but
     * "emp" does not. A null argument or a column with a null name throws NullPointerException.
     */
    public Column getColumnByName(final String name) {
        Iterator colIter = columns.iterator();
        while (colIter.hasNext()) {
            Column col = (Column)colIter.next();
            if (name.trim().equals(col.getName().trim())) {
                return col;
            }
        }
        return null;
    }
    
    /**
     * Uses the same trimmed comparison as getColumnByName and returns the 0-based position, or -1
     * when no column matches.
     */
    public int getColumnIndexByName(final String name) {
        Iterator colIter = columns.iterator();
        int ind = 0;
        while (colIter.hasNext()) {
            Column col = (Column)colIter.next();
            if (name.trim().equals(col.getName().trim())) {
                return ind;
            }
            ind++;
        }
        return -1;
    }

    public Column getFirstColumn() {
        Iterator it = columns.iterator();
        if (it.hasNext()) {
            return (Column)it.next();
        } else {
            return null;
        }
    }

    /**
     * Compared exactly, without trimming. A column whose source name was never set holds "", so it
     * matches only an empty srcName.
     */
    public Column getSrcColName(final String srcName) {
        Iterator colIter = columns.iterator();
        while (colIter.hasNext()) {
            Column col = (Column)colIter.next();
            if (srcName.equals(col.getSourceColumnName())) {
                return col;
            }
        }
        return null;
    }

    /**
     * Matches on exact, untrimmed names, unlike getColumnByName, and updates every matching column
     * rather than only the first. Type, nullability, comment, scale, precision and default are
     * copied; name, format and the source fields are left as they were.
     */
    public void updateColumn(Column col) {
        Iterator<Column> iter = columns.iterator();
        while (iter.hasNext()) {
            final Column colItem = iter.next();
            if (col.getName().equals(colItem.getName())) {
                colItem.setType(col.getType());
                colItem.setNullable(col.isNullable());
                colItem.setComment(col.getComment());
                colItem.setScale(col.getScale());
                colItem.setPrecision(col.getPrecision());
                colItem.setDefault(col.getDefault());
            }
        }
    }
}
