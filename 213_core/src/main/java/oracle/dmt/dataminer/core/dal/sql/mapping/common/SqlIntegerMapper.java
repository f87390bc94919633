package oracle.dmt.dataminer.core.dal.sql.mapping.common;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dmt.dataminer.core.dal.sql.SqlMapper;

/**
 * The first column of a row as an Integer (null for NULL).
 */
public class SqlIntegerMapper implements SqlMapper<Integer> {
    @Override
    public Integer map(ResultSet rs) throws SQLException {
        int value = rs.getInt(1);
        return rs.wasNull() ? null : value;
    }
}
