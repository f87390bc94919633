package oracle.dmt.dataminer.core.dal.sql.utils;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import oracle.jdbc.OraclePreparedStatement;

/**
 * Binds by name for the conditions Conditional writes: a null value is not bound (its condition
 * was left out or tests IS NULL); a list is bound as NAME0, NAME1, ...
 */
public final class SqlUtils {
    private SqlUtils() {
    }

    public static void setStringAtName(OraclePreparedStatement statement, String name, String value) throws SQLException {
        if (value != null) {
            statement.setStringAtName(name, value);
        }
    }

    public static void setDoubleAtName(OraclePreparedStatement statement, String name, Double value) throws SQLException {
        if (value != null) {
            statement.setDoubleAtName(name, value);
        }
    }

    public static void setIntAtName(OraclePreparedStatement statement, String name, Integer value) throws SQLException {
        if (value != null) {
            statement.setIntAtName(name, value);
        }
    }

    /** Binds the value, or NULL where there is none (the SQL names the bind either way). */
    public static void setIntOrNullAtName(OraclePreparedStatement statement, String name, Integer value) throws SQLException {
        if (value != null) {
            statement.setIntAtName(name, value);
        } else {
            statement.setNullAtName(name, Types.INTEGER);
        }
    }

    public static void setStringParameterList(OraclePreparedStatement statement, String name, List<?> values) throws SQLException {
        for (int i = 0; i < values.size(); i++) {
            statement.setStringAtName(name + i, String.valueOf(values.get(i)));
        }
    }

    public static void setBigDecimalParameterList(OraclePreparedStatement statement, String name, List<?> values) throws SQLException {
        for (int i = 0; i < values.size(); i++) {
            statement.setBigDecimalAtName(name + i, new BigDecimal(values.get(i).toString()));
        }
    }
}
