/*
 * Maps every column of the current row, in order, into an Integer array as long as the column
 * count. It checks wasNull after each getInt, so a NULL becomes null rather than 0.
 */
package oracle.dmt.dataminer.core.dal.sql.mapping.common;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dmt.dataminer.core.dal.sql.SqlMapper;

/**
 * All columns of a row as Integers (null for NULL).
 */
public class SqlIntegerArrayMapper implements SqlMapper<Integer[]> {
    @Override
    public Integer[] map(ResultSet rs) throws SQLException {
        Integer[] values = new Integer[rs.getMetaData().getColumnCount()];
        for (int i = 0; i < values.length; i++) {
            int value = rs.getInt(i + 1);
            values[i] = rs.wasNull() ? null : value;
        }
        return values;
    }
}
