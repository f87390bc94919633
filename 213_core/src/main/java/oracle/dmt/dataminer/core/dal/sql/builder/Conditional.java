package oracle.dmt.dataminer.core.dal.sql.builder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * WHERE conditions with a named bind per column (:COLUMN, or :COLUMN0, :COLUMN1, ... for a list),
 * to be bound through SqlUtils under the same names. A comparison with no value gives no condition;
 * equals with no value tests IS NULL.
 */
public final class Conditional {
    private Conditional() {
    }

    public static String equals(String column, Object value) {
        return value == null ? column + " IS NULL" : column + " = :" + column;
    }

    /** Rows of that value or with no value in the column. */
    public static String equalsOrNull(String column, Object value) {
        return value == null ? column + " IS NULL" : "(" + column + " = :" + column + " OR " + column + " IS NULL)";
    }

    public static String lessEquals(String column, Object value) {
        return value == null ? "" : column + " <= :" + column;
    }

    public static String greaterEquals(String column, Object value) {
        return value == null ? "" : column + " >= :" + column;
    }

    public static String in(String column, Collection<?> values) {
        if (values == null || values.isEmpty()) {
            return "";
        }
        List<String> binds = new ArrayList<String>();
        for (int i = 0; i < values.size(); i++) {
            binds.add(":" + column + i);
        }
        return column + " IN (" + String.join(", ", binds) + ")";
    }
}
