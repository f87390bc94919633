/*
 * Renders an SQL UPDATE that turns a before row into an after row, setting only the columns whose
 * rendered value changed. Primary key columns, outgoing reference columns and columns referenced
 * by other tables are never set. With two distinct before rows, a column whose two before values
 * disagree while both are non-null is left out. With one before row, extra rules skip some
 * columns, such as ignored DATE columns and SIGNATURE. The WHERE clause comes from before1's
 * primary key.
 */
package oracle.dbtools.extension.project.diff.dml;

public class Update {
    Tuple before1;
    Tuple before2;
    Tuple after;

    /**
     * Passing the same tuple twice makes before1 == before2 hold by identity, which turns on the
     * single-row skip rules in toString.
     */
    public Update(Tuple before, Tuple after) {
        this(before, before, after);
    }

    public Update(Tuple t1a, Tuple t1b, Tuple t2) {
        before1 = t1a;
        before2 = t1b;
        after = t2;
    }

    @Override
    public String toString() {

        // Rows whose rendered values are equal produce an empty string.
        if (before1.equals(after))
            return "";

        String ret = "";

        // The label lets the inner loops skip straight to the next column.
        nextCol:
        for (int c : after.table.headerPos2Name.keySet()) {
            String col = after.table.headerPos2Name.get(c);

            if (before1.table.pkColumns().contains(col)
                    || before1.table.refOutColumns().contains(col))
                continue;

            // Columns that other tables reference are never updated.
            if (before1.table.schema != null)
                for (Key value : before1.table.schema.values4table(before1.table.fullTableName)) {
                    for (String tmp : value.columns) {
                        if (tmp.equals(col))
                            continue nextCol;
                    }
                }

            if (before1 == before2) {
                String type = after.table.headerPos2Type.get(c);

                if (("DATE".equals(type) && after.table.ignoreDate(col)) ||
                        ("SEQUENCE#".equals(col)
                                && ("OBJAUTH$".equals(before1.table.getName())
                                || "SYSAUTH$".equals(before1.table.getName())))
                        || ("TEXTLENGTH".equals(col)
                        && ("VIEW$".equals(before1.table.getName())))
                        || ("SIGNATURE".equals(col))
                        || ("OID$".equals(col)
                        && ("OBJ$".equals(before1.table.getName()))))
                    continue;
            }

            String valBefore1 = before1.stringValue(col);
            String valBefore2 = before2.stringValue(col);

            // Conflicting before values leave the column out.
            if (valBefore1 != null && valBefore2 != null && !valBefore1.equals(valBefore2)) {
                continue;
            }

            if (before1 == before2) {
                String type = after.table.headerPos2Type.get(c);

                if ("SYS.OBJ$".equals(before1.table.fullTableName) && "SUBNAME".equals(col)) {
                    if (!Tuple.isMeaningfulSubname(valBefore1, type)) {
                        continue;
                    }
                }
            }


            String valAfter = after.stringValue(col);
            // The == test covers both values being null; a change from a value to null is emitted
            // as col=null.
            if (valBefore1 == valAfter || (valBefore1 != null && valBefore1.equals(valAfter)))
                continue;
            ret = ret + "   " + col + "=" + valAfter + ",\n";
        }

        if (ret.length() == 0)
            return "";

        // Drops the trailing ",\n", e.g. "   A=1,\n   B=2,\n" becomes "   A=1,\n   B=2\n".
        ret = ret.substring(0, ret.length() - 2) + "\n";

        ret = ret + "where " + before1.pkValue().condition() + ";\n\n";

        return "update " + before1.table.fullTableName + "\n set\n" + ret;
    }
}
